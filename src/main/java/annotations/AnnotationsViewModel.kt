package annotations

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import annotations.folders.AnnotationsController
import annotations.folders.FoldersController
import annotations.viewmodel.FolderAction
import annotations.viewmodel.FolderEffect
import app.annotations.folderComparator
import app.lookup.domain.AccountRepository
import app.lookup.domain.DataSyncService
import app.lookup.domain.ItemRepository
import app.lookup.domain.ReaderBackNavigationRepository
import app.lookup.domain.ReaderPosition
import app.model.AnnotationFolder as Folder
import app.model.DocumentLinkData
import app.model.DocumentVersionExtended
import app.model.FolderData
import app.settings.FilterSelection
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import dagger.hilt.android.qualifiers.ApplicationContext
import de.peltetro.physician.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import reader.TabActionsMenuData
import si.CommonUiState
import si.FolderSettings
import viewmodel.ExportResult
import viewmodel.ExportState

/**
 * The annotations of one version for the contents screen's annotations tab: the filtered list and
 * folder tree ([annotationsStore]), the folders and their picker ([folderPicker]), the folder
 * actions of the tree ([folderActions]), export, and the tab's menu (export, new folder).
 */
class AnnotationsViewModel @AssistedInject constructor(
    @Assisted val document: DocumentLinkData,
    @Assisted val currentItem: DocumentVersionExtended,
    @Assisted val pdfViewState: FolderData?,
    @Assisted val page: Int,
    val repository: ItemRepository,
    private val backNavigation: ReaderBackNavigationRepository,
    private val userPreferences: DataSyncService,
    accountRepository: AccountRepository,
    @ApplicationContext val shareContext: Context,
) : ViewModel(), TabActionsMenuData {

    /** The stored annotation filter. */
    class Filters(val selection: Flow<FilterSelection>)

    /** Whether the reader may share folders: only a signed-in reader may. */
    data class Shareability(val isShareable: Boolean)

    val filters = Filters(userPreferences.observeItems())

    val folders: Flow<List<Folder>> = repository.observeCategories().map { it.sortedWith(folderComparator()) }

    val shareability: Flow<Shareability> = accountRepository.observeLoggedIn().map { Shareability(it) }

    val exportState = MutableStateFlow<ExportState>(ExportState.Hidden)
    val isExporting = MutableStateFlow(false)
    val exportResult = MutableStateFlow<ExportResult?>(null)

    val events = MutableStateFlow<FolderEffect?>(null)
    val isBusy = MutableStateFlow(false)

    /** The folder whose actions the tree shows (its interaction mode), null while none. */
    val expandedFolderId = MutableStateFlow<String?>(null)

    /** The folder whose edit dialog (share, default, delete) shows, and the one being renamed. */
    val editedFolder = MutableStateFlow<Folder?>(null)
    val renamedFolder = MutableStateFlow<Folder?>(null)

    /** Whether the dialog that creates a folder shows. */
    val isCreatingFolder = MutableStateFlow(false)

    val annotationsStore = AnnotationsController(this)
    val annotationActions get() = annotationsStore
    val folderPicker = FoldersController(this)

    val commonState: StateFlow<CommonUiState> = expandedFolderId
        .map { CommonUiState(FolderSettings(it)) }
        .stateIn(viewModelScope, SharingStarted.Eagerly, CommonUiState(FolderSettings(null)))

    /** The folder actions of the tree's folder rows. */
    inner class FolderActions {
        fun longClickFolder(folder: Folder) {
            expandedFolderId.value = folder.id
        }

        fun doubleClickFolder(folder: Folder) = folderPicker.openFolder(folder)

        fun expandFolderContent(folder: Folder) {
            expandedFolderId.value = folder.id
        }

        fun editFolder(folder: Folder) = folderPicker.onFolderEditRequested(folder)

        fun renameFolder(folder: Folder) {
            renamedFolder.value = folder
        }

        /** Puts every listed annotation into [folder] as well. */
        fun selectAllAnnotations(folder: Folder) = addToFolder(folder) { true }

        /** Puts the listed annotations from the reader's page to the end into [folder] as well. */
        fun selectAllAnnotationsToEnd(folder: Folder) = addToFolder(folder) { it.place.startPage >= page }

        fun exportFolder(folder: Folder) {
            exportState.value = ExportState.Ready(folder.name.orEmpty())
            annotationsStore.launchAnnotationsExport()
        }

        private fun addToFolder(folder: Folder, which: (app.model.PlacedAnnotation) -> Boolean) {
            annotationsStore.state.value.filteredItems.orEmpty().filter(which)
                .filter { folder.id !in it.folderIds }
                .forEach { folderPicker.setAnnotationFolders(it, it.folderIds + folder.id) }
        }
    }

    val folderActions = FolderActions()

    fun cancelInteractionMode() {
        expandedFolderId.value = null
    }

    fun clearError() {
        events.value = null
    }

    fun dispatch(action: FolderAction) {
        when (action) {
            is FolderAction.Edit -> editedFolder.value = action.folder
            is FolderAction.Delete -> {
                editedFolder.value = null
                folderPicker.deleteAnnotationFolder(action.folder)
            }
            is FolderAction.Share -> {
                editedFolder.value = null
                folderPicker.requestFolderShare(action.folder)
            }
        }
    }

    /** Shows only the annotations of [folder], as the filter screen would. */
    fun showOnly(folder: Folder) {
        userPreferences.applyChange(FilterSelection(folders = listOf(folder.name)))
    }

    /** Reads the annotations again after an export; the list follows the store by itself. */
    fun refresh() {
        exportState.value = ExportState.Hidden
    }

    /** The reader goes to [page]; the page it leaves is kept for its way back. */
    fun jumpToPage(page: Int) {
        if (page != this.page) {
            backNavigation.push(ReaderPosition(document.id, currentItem.id, this.page))
        }
    }

    /** The tab's menu: export the annotations, create a folder. */
    enum class Action(@DrawableRes override val icon: Int, @StringRes override val label: Int) : TabActionsMenuData.Action {
        EXPORT(R.drawable.ic_share, R.string.annotations_export_title),
        NEW_FOLDER(R.drawable.ic_folder_new, R.string.annotations_folders_create_title),
    }

    override fun actions(): List<TabActionsMenuData.Action> = Action.entries

    override fun select(action: TabActionsMenuData.Action) {
        when (action) {
            Action.EXPORT -> exportState.value = ExportState.Editing
            Action.NEW_FOLDER -> isCreatingFolder.value = true
        }
    }

    @dagger.assisted.AssistedFactory
    interface Factory {
        fun create(
            document: DocumentLinkData,
            version: DocumentVersionExtended,
            folder: FolderData?,
            page: Int,
        ): AnnotationsViewModel
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        fun provideFactory(
            assistedFactory: Factory,
            document: DocumentLinkData,
            version: DocumentVersionExtended,
            folder: FolderData?,
            page: Int,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                assistedFactory.create(document, version, folder, page) as T
        }
    }
}
