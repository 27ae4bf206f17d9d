/*
 * Shows a star button whose fill follows how many of the item's versions are favorites, and passes
 * taps to onClick.
 */
package app.library.grid

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.Modifier

import app.library.LibraryItem

import library.card.LibraryCardActionButton
import de.peltetro.physician.R

@Composable
fun FavoriteButton(
    modifier: Modifier = Modifier,
    libraryItem: LibraryItem,
    onClick: () -> Unit,
) {
    // With 3 versions and 1 favorite the icon is half filled. With no versions, total and size are
    // both 0, and the first branch wins, giving an unfilled star.
    val total = libraryItem.versions.count { it.isFavorite }
    LibraryCardActionButton(
        modifier = modifier,
        painter = painterResource(
            when (total) {
                0 -> R.drawable.ic_star_unfilled
                libraryItem.versions.size -> R.drawable.ic_star_filled
                else -> R.drawable.ic_star_half_filled
            }
        ),
        // Names what a tap does: a fully starred item loses its stars, any other gains them.
        contentDescription = stringResource(
            if (total == libraryItem.versions.size) R.string.library_favorite_remove else R.string.library_favorite_add
        ),
        onClick = onClick
    )
}
