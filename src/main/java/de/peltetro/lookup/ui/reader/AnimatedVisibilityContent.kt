package de.peltetro.lookup.ui.reader

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import app.reader.annotation.SearchResultsState
import app.reader.annotation.ToolMode

import components.TopBar

/**
 * Responsibility: Render the animated visibility content used by reader scaffold.
 */
internal class AnimatedVisibilityContent(
    private val viewModel: ReaderViewModel,
    private val onBackPress: () -> Unit,
    private val success: ReaderState.Success,
    private val searchState: State<SearchResultsState>,
) {
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {
        renderContent(scope)
    }

    @Composable
    private fun renderContent(scope: AnimatedVisibilityScope) {
        // Back navigation is only offered in the default mode while the sheet is not enabled
        val onBack: (() -> Unit)? = if (viewModel.pageActions.mode == ToolMode.DefaultMode && !searchState.value.isEnabled) remember(onBackPress) { ReaderCallbackInvoker(onBackPress) } else null
        TopBar(
            title = success.version.titleShort,
            onBackClick = onBack
        )
    }
}
