/*
 * Builds the action row of a library document card and the icon button each action uses. The left
 * slot shows at most one of three things, tested in order: a versions button, a download button,
 * or a spinner while downloading. A cart button may follow, and then a weighted spacer pushes the
 * favorite button to the far end. Clicks leave through the callbacks passed in, and this code
 * keeps no state of its own.
 */
package library.card

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.BadgedBox
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.library.LibraryItem
import app.library.grid.FavoriteButton
import app.model.ExtendedLoadingStatus

import de.peltetro.physician.R

@Composable
internal fun DocumentCardActionsWidget(
    modifier: Modifier = Modifier,
    libraryItem: LibraryItem,
    onVersionsClick: () -> Unit,
    onDownloadClick: () -> Unit,
    onCartClick: () -> Unit,
    onFavoriteClick: () -> Unit
    ) {
    // The first matching branch wins, so an item with several versions shows the versions button
    // even while downloading. If no branch matches, the slot stays empty and the cart button or
    // spacer comes first.
    Row(
        modifier = modifier
            ) {
        // Versions button
        if (libraryItem.hasMultipleVersions) {
            // This is the only button here that gets a badge or a content description; the dot
            // appears when a newer version exists.
            LibraryCardActionButton(
                modifier = Modifier.padding(
                    end = dimensionResource(id = R.dimen.space_library_tile_actions)
                ),
                painter = painterResource(id = R.drawable.ic_layers),
                withBadge = libraryItem.hasNewerVersion,
                contentDescription = stringResource(id = R.string.publication_details_versions),
                onClick = onVersionsClick
            )
        } else if (libraryItem.isSingleVersionAvailable &&
            libraryItem.firstVersion.status == ExtendedLoadingStatus.NoneStatus
        ) {
            // Download button
            LibraryCardActionButton(
                modifier = Modifier.padding(
                    end = dimensionResource(id = R.dimen.space_library_tile_actions)
                ),
                painter = painterResource(id = R.drawable.ic_download),
                onClick = onDownloadClick
            )
        } else if (libraryItem.isDownloading) {
            // Download progress
            Box(
                modifier = Modifier.padding(
                    end = dimensionResource(id = R.dimen.space_library_tile_actions)
                )
            ) {
                // A 32dp size with 8dp padding leaves a 16dp ring, so the spinner takes the same
                // 32dp footprint as the icon buttons.
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(size = 32.dp)
                        .padding(all = 8.dp),
                    strokeWidth = 2.dp
                )
            }
        }

        // Cart button if applicable
        if (libraryItem.isSingleVersionDownloadable) {
            // This check is separate from the branch above, so the cart can sit beside the
            // versions button, the download button or the spinner. It has no end padding and no
            // content description.
            LibraryCardActionButton(
                painter = painterResource(id = R.drawable.ic_cart),
                onClick = onCartClick
            )
        }

        // Push the remaining actions to the end
        Spacer(modifier = Modifier.weight(weight = 1f))
        // Favorite widget
        FavoriteButton(
            libraryItem = libraryItem,
            onClick = onFavoriteClick
        )
    }
}

/**
 * Renders a 32dp icon button with the shared icon size and onBackground tint. Passing no onClick
 * shows the button disabled instead of hiding it.
 */
@Composable
internal fun LibraryCardActionButton(
    modifier: Modifier = Modifier,
    painter: Painter,
    withBadge: Boolean = false,
    contentDescription: String? = null,
    onClick: (() -> Unit)? = null
    ) {
    // IconButton takes a non-null onClick, so a null callback becomes an empty lambda, and enabled
    // = false stops it from reacting.
    IconButton(
        modifier = modifier.size(size = 32.dp),
        onClick = onClick ?: {},
        enabled = onClick != null
    ) {
        if (!withBadge) {
            Icon(
                modifier = Modifier.size(
                    size = dimensionResource(id = R.dimen.library_item_icon_size)
                ),
                painter = painter,
                contentDescription = contentDescription,
                tint = MaterialTheme.colors.onBackground
            )
        } else {
            // This is the same icon as the plain branch, wrapped so the shared dot badge is drawn
            // over it.
            BadgedBox(badge = DocumentCardActionsSingletons.badgedBoxContent) {
                Icon(
                    modifier = Modifier.size(
                        size = dimensionResource(id = R.dimen.library_item_icon_size)
                    ),
                    painter = painter,
                    contentDescription = contentDescription,
                    tint = MaterialTheme.colors.onBackground
                )
            }
        }
    }
}
