/*
 * Shows the reader's top bar inside an AnimatedVisibility driven by the shared visible transition
 * state, expanding vertically in and shrinking out; invoke and renderScaffold do the same.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import app.reader.annotation.SearchResultsState

/**
 * Responsibility: Build and render the reader content container.
 */
internal class ReaderContentContainer(
    private val visible: MutableTransitionState<Boolean>,
    private val viewModel: ReaderViewModel,
    private val onBackPress: () -> Unit,
    private val success: ReaderState.Success,
    private val searchState: State<SearchResultsState>,
) {
    @Composable
    operator fun invoke() {
        renderScaffold()
    }

    @Composable
    fun renderScaffold() {
        AnimatedVisibility(visibleState = visible, enter = expandVertically(), exit = shrinkVertically()) {
            // The other constructor values pass straight into AnimatedVisibilityContent, which is
            // rebuilt each time this block recomposes.
            AnimatedVisibilityContent(viewModel, onBackPress, success, searchState).invoke(this)
        }
    }
}
