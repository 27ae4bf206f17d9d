package state

import androidx.compose.ui.text.input.TextFieldValue
import app.model.PdfPageText
import result.Result

/**
 * The search screen's input state: whether it searches in a document ([editQuery]), the query
 * with its selection, whether the query field has the focus ([isLoading]), the last result, and
 * whether a search is running.
 */
data class SearchUiState(
    val editQuery: Boolean,
    val query: TextFieldValue,
    val isLoading: Boolean,
    val result: Result<List<PdfPageText>>?,
    val isSearching: Boolean,
)
