/*
 * Holds the shared badge lambdas used on card action icons; as values in an object they are
 * created once and reused.
 */
package library.card

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material.Badge
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object DocumentCardActionsSingletons {
    // The badge is a plain dot without content
    internal val badgeContent: @Composable (RowScope.() -> Unit) = {}

    /**
     * Draws an 8dp dot in the theme's primary colour, moved 7dp left and 4dp down, with the empty
     * badgeContent so no text appears in it.
     */
    internal val badgedBoxContent: @Composable (BoxScope.() -> Unit) = {
        Badge(
            modifier = Modifier
                .size(size = 8.dp)
                .offset(x = (-7).dp, y = 4.dp),
            backgroundColor = MaterialTheme.colors.primary,
            content = badgeContent
        )
    }
}
