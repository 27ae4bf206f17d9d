/*
 * Loads the page info for one document version when the view model is created and exposes it as
 * Compose state for the contents tab. The document and version are passed in through the assisted
 * factory, which provideFactory wraps so that ViewModelProvider can build the view model. contents
 * stays null until the fetch completes, and it stays null if the fetch returns null.
 */
package app.ui.toc

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.lookup.domain.PageDataRepository
import app.model.DocumentLinkData
import app.model.DocumentVersionExtended
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.launch

class TableOfContentViewModel @AssistedInject internal constructor(
    @Assisted val document: DocumentLinkData,
    @Assisted val version: DocumentVersionExtended,
    documentsFilesRepository: PageDataRepository
) : ViewModel() {

    companion object {
        fun provideFactory(
            assistedFactory: AssistedFactory,
            document: DocumentLinkData,
            version: DocumentVersionExtended,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // create ignores modelClass and always builds a TableOfContentViewModel, so this
                // factory is meant only for that class.
                return assistedFactory.create(document, version) as T
            }
        }
    }

    @dagger.assisted.AssistedFactory
    interface AssistedFactory {
        fun create(
            document: DocumentLinkData,
            version: DocumentVersionExtended,
        ): TableOfContentViewModel
    }

    /**
     * State
     */
    var contents by mutableStateOf<ContentsState?>(value = null)
        /**
         * Only the init coroutine writes contents.
         */
        private set

    /**
     * Construction
     */
    init {
        // Running in viewModelScope cancels the fetch if the view model is cleared before it
        // finishes.
        viewModelScope.launch {
            // contents is assigned once. The folder's contents are converted to list items, and
            // its pages are kept for page-to-index lookups.
            contents = documentsFilesRepository
                .fetchPageInfo(documentId = document.id, versionId = version.id)
                ?.let { folder ->
                    ContentsState(
                        elements  = folder.contents.buildContentsItems(),
                        version   = version,
                        pagesInfo = folder.pages,
                    )
                }
    }
    }
}
