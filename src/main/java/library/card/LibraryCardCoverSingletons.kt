/*
 * Holds a shared loading placeholder for card cover images.
 */
package library.card

import androidx.compose.runtime.Composable

import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

import ui.list.QuadraticContainer

internal object LibraryCardCoverSingletons {
    /**
     * While the cover is loading, QuadraticContainer fills its place.
     */
    internal val coverContent: @Composable (SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit) = {
        QuadraticContainer()
    }
}
