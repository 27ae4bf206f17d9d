package controller

import androidx.lifecycle.viewModelScope
import annotation.BookmarkType
import app.model.Annotation2
import app.model.Bookmark
import de.peltetro.lookup.ui.reader.ReaderViewModel
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The bookmark of the page shown in the reader (the reader calls it its search actions): its
 * type and note, and the note editor that adds a bookmark or changes its note.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class SearchActionsController(private val viewModel: ReaderViewModel) {

    private val page = MutableStateFlow(-1)

    /** The bookmark of the current page, null while it has none. */
    val bookmark: StateFlow<Bookmark?> = page
        .flatMapLatest {
            if (it < 0) flowOf(null) else viewModel.annotationsRepository.observeBookmark(viewModel.versionId, it).onStart { emit(null) }
        }
        .stateIn(viewModel.viewModelScope, SharingStarted.Eagerly, null)

    /** The note text of the current page's bookmark, null without a note. */
    val text: StateFlow<String?> = bookmark
        .map { it?.attachments?.filterIsInstance<Annotation2.Note>()?.firstOrNull()?.text?.takeIf(String::isNotEmpty) }
        .stateIn(viewModel.viewModelScope, SharingStarted.Eagerly, null)

    /** Null while the current page's bookmark is not known yet. */
    val type: StateFlow<BookmarkType?> = page
        .flatMapLatest {
            if (it < 0) flowOf(null)
            else viewModel.annotationsRepository.observeBookmark(viewModel.versionId, it).map<Bookmark?, BookmarkType?>(::typeOf).onStart { emit(null) }
        }
        .stateIn(viewModel.viewModelScope, SharingStarted.Eagerly, null)

    private val editorState = MutableStateFlow<String?>(null)

    /** The note editor: null while hidden, else the text it starts with. */
    val editor: StateFlow<String?> = editorState

    private fun typeOf(bookmark: Bookmark?): BookmarkType = when {
        bookmark == null -> BookmarkType.NO_BOOKMARK
        bookmark.attachments.any { it is Annotation2.Note && it.text.isNotEmpty() } -> BookmarkType.TEXT
        else -> BookmarkType.EMPTY
    }

    fun onPageSelected(index: Int) {
        page.value = index
    }

    /** Opens the editor for a new bookmark, starting with [text]. */
    fun showBookmarkEditor(text: String?) {
        editorState.value = text.orEmpty()
    }

    /** Opens the editor for the note of the existing bookmark. */
    fun showEmptyBookmarkEditor() {
        editorState.value = text.value.orEmpty()
    }

    /** Sets a bookmark with the note [input] on the current page. */
    fun submit(input: String) {
        val index = page.value
        if (index < 0) return
        viewModel.viewModelScope.launch {
            viewModel.annotationsRepository.addBookmark(viewModel.versionId, index, input.trim())
        }
    }

    /** Stores [input] as the note of the current page's bookmark. */
    fun update(input: String) {
        setQuery(input.trim())
    }

    /** Stores the note of the current page's bookmark; null removes the note. */
    fun setQuery(note: String?) {
        val current = bookmark.value ?: return
        viewModel.viewModelScope.launch {
            viewModel.annotationsRepository.setBookmarkNote(current, note)
        }
    }

    /** Removes the current page's bookmark. */
    fun resetSearch() {
        val current = bookmark.value ?: return
        viewModel.viewModelScope.launch {
            viewModel.annotationsRepository.deleteBookmark(current)
        }
    }

    /** Closes the editor. */
    fun refresh() {
        editorState.value = null
    }
}
