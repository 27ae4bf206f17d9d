package app.reader.page

import app.model.PageDataResult
import app.model.PdfWord

/**
 * What a reader page shows: nothing yet, its data loading, or its loaded data (the decrypted
 * page file and its links, and the words of its text), with the page's editing flag and a pending
 * page event.
 */
sealed class ToolState {
    object Hidden : ToolState()
    object Loading : ToolState()
    data class Ready(
        val pageData: PageDataResult?,
        val isEditing: Boolean = false,
        val event: PageEvent? = null,
        val words: List<PdfWord> = emptyList(),
    ) : ToolState()
}
