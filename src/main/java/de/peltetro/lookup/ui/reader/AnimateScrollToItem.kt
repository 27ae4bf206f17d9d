/*
 * Animates the pager to the page index fixed at construction; the scope argument is ignored, and
 * the call suspends until the animation finishes.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

private class AnimateScrollToItem(
    private val pagerState: PagerState,
    private val index: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        pagerState.animateScrollToPage(index)
    }
}
