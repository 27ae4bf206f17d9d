/*
 * Turns a version's pages into one list of bookmarks for the bookmarks tab. One repository flow is
 * observed per page index, these flows are combined, and pages without a bookmark are dropped. For
 * example, with three pages and a bookmark only on page 1, the list holds that one bookmark. A
 * version with no pages gets an empty list directly. The result is shared eagerly in the view
 * model scope and starts as null.
 */
package bookmarks

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.lookup.domain.ItemRepository
import app.model.Annotation2
import app.model.Bookmark
import app.model.DocumentLinkData
import app.model.DocumentVersionExtended
import app.model.FolderData
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn

/**
 * The bookmarks of one version, by page, for the contents screen's bookmarks tab.
 */
class BookmarksViewModel @AssistedInject constructor(
    @Assisted val document: DocumentLinkData,
    @Assisted val version: DocumentVersionExtended,
    @Assisted private val folder: FolderData?,
    @Assisted val page: Int,
    itemRepository: ItemRepository,
) : ViewModel() {

    /** The version's bookmarks in page order; null until they are read. */
    val bookmarks: StateFlow<List<Bookmark>?> = version.pages.indices
        .map { itemRepository.observeBookmark(version.id, it) }
        .let { pages -> if (pages.isEmpty()) flowOf(emptyList()) else combine(pages) { it.filterNotNull() } }
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Dagger's assisted factory supplies the runtime arguments. The repository comes from the
     * graph.
     */
    @dagger.assisted.AssistedFactory
    interface Factory {
        fun create(
            document: DocumentLinkData,
            version: DocumentVersionExtended,
            folder: FolderData?,
            page: Int,
        ): BookmarksViewModel
    }

    /**
     * Shared with the screen, which renders the note under each row.
     */
    companion object {
        /** The note of a bookmark, null without one. */
        fun noteOf(bookmark: Bookmark): String? =
            bookmark.attachments.filterIsInstance<Annotation2.Note>().firstOrNull()?.text?.takeIf(String::isNotEmpty)

        /**
         * The cast is unchecked because create always returns a BookmarksViewModel, whatever
         * modelClass is requested.
         */
        @Suppress("UNCHECKED_CAST")
        fun provideFactory(
            assistedFactory: Factory,
            document: DocumentLinkData,
            version: DocumentVersionExtended,
            folder: FolderData?,
            page: Int,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // Each call builds a new view model from the arguments captured here.
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                assistedFactory.create(document, version, folder, page) as T
        }
    }
}
