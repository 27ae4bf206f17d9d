package de.peltetro.lookup.ui.reader

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.State

import app.reader.annotation.SearchResultsState
import app.reader.annotation.ToolMode

/**
 * Responsibility: Toggles the flag when the reader is in the default mode and the sheet is not enabled.
 */
internal class ToggleFlagAction(
    private val viewModel: ReaderViewModel,
    private val flag: MutableTransitionState<Boolean>,
    private val searchState: State<SearchResultsState>,
) : () -> Unit {
    override fun invoke() {
        toggleFlag()
    }

    private fun toggleFlag() {
        if (viewModel.pageActions.mode == ToolMode.DefaultMode && !searchState.value.isEnabled) {
            // Flips relative to currentState. If an animation toward true is still running,
            // currentState is false, so another tap leaves the target at true.
            flag.targetState = !flag.currentState
        }
    }
}
