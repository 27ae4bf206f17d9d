/*
 * Hides the PDF sheet, then picks a follow-up from the bookmark type read at the moment of
 * invocation: the bookmark editor with a null argument, the empty-bookmark editor, or showing the
 * shared sheet.
 */
package de.peltetro.lookup.ui.reader

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import annotation.BookmarkType
import app.reader.page.PdfViewModel

internal class BookmarkTypeHandler(
    private val pdfViewModel: PdfViewModel,
    private val bookmarkType: State<BookmarkType?>,
    private val viewModel: ReaderViewModel,
    private val sheetVisible: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        pdfViewModel.hideSheet()
        // A null type, or any type not listed, does nothing beyond hiding the sheet.
        when (bookmarkType.value) {
            BookmarkType.NO_BOOKMARK -> viewModel.searchActions.showBookmarkEditor(null)
            BookmarkType.EMPTY -> viewModel.searchActions.showEmptyBookmarkEditor()
            BookmarkType.TEXT -> sheetVisible.value = true
            else -> Unit
        }
    }
}
