/*
 * Handles a back press by trying steps in order: a visible bottom sheet is only hidden; otherwise
 * pending PDF and navigation events are cleared, then a consumed navigation flag sends the view
 * model to the page held in page, and backAction runs only when that flag is false and resetMode
 * returns false.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.material.ModalBottomSheetState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import app.reader.page.PdfViewModel

/**
 * Responsibility: Handles back presses in the reader.
 */
internal class BackPressHandler(
    private val sheetState: ModalBottomSheetState,
    private val scope: CoroutineScope,
    private val pdfViewModel: PdfViewModel,
    private val viewModel: ReaderViewModel,
    private val backAction: () -> Unit,
    private val page: MutableIntState
) : () -> Unit {
    override fun invoke() {
        onBackPress()
    }

    private fun onBackPress() {
        if (sheetState.isVisible) {
            // hide suspends while the sheet animates, so it is launched in the given scope.
            scope.launch { sheetState.hide() }
        } else {
            pdfViewModel.clearEvent()
            viewModel.navigationActions.clearNavigationEvent()
            if (viewModel.navigationActions.consumeNavigationFlag()) {
                viewModel.navigateToPage(ReaderScaffoldContent.readPage(page))
            } else if (!viewModel.pageActions.resetMode()) {
                backAction()
            }
        }
    }
}
