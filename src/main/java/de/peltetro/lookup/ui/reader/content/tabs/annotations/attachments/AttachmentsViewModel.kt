/*
 * Backs the attachments screen of one placed annotation, identified by the document id, version id
 * and annotation uuid read from saved state. Repository flows and local visibility and error flags
 * are combined into one nullable uiState, while the annotation's attachment list is sorted newest
 * first and split by attachment type. User actions launch coroutines that call the item
 * repository, mostly on the IO dispatcher. A failed PDF import puts its error into uiState until
 * clearSelectedAttachment resets it.
 */
package de.peltetro.lookup.ui.reader.content.tabs.annotations.attachments

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import api.ApiError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import app.model.AnnotationFolder
import app.model.Annotation2 as Attachment
import app.model.FolderData
import app.model.PlacedAnnotation
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.ItemRepository
import app.lookup.domain.PageDataRepository
import result.Result
import ui.AttachmentsUiState
import app.annotations.folderComparator
import app.annotations.sharePlacedAnnotation
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * The attachments of one annotation (notes, images, sounds, web links, PDFs) and its folders.
 */
@HiltViewModel
class AttachmentsViewModel @Inject constructor(
    private val documentsRepository: DocumentsRepository,
    private val documentFilesRepository: PageDataRepository,
    private val annotationsRepository: ItemRepository,
    state: SavedStateHandle,
    app: Application,
) : AndroidViewModel(app) {
    /**
     * All three keys must be in the saved state; a missing one makes the non-null assertion throw
     * while the view model is built.
     */
    private val documentId: Long = state.get<Long>("document_id")!!
    private val versionId: Long = state.get<Long>("version_id")!!
    private val annotationUuid: String = state.get<String>("annotation_uuid")!!

    private val placedAnnotation = annotationsRepository.observeItem(versionId, annotationUuid)

    /**
     * The list is re-sorted with folderComparator on every emission from observeCategories.
     */
    private val folders =
        annotationsRepository.observeCategories().map { folders ->
            folders.sortedWith(folderComparator())
        }

    /**
     * Holds null until loadData finishes; it is not read into AttachmentsUiState, but each new
     * value makes combine emit again.
     */
    private val documentDetails = MutableStateFlow<FolderData?>(null)
    private val isNoteEditorVisible = MutableStateFlow(false)
    private val isFolderPickerVisible = MutableStateFlow(false)
    /**
     * Holds the error from the last failed PDF import, or null once clearSelectedAttachment runs.
     */
    private val selectedAttachment = MutableStateFlow<ApiError?>(null)

    /**
     * With six flows, combine passes the latest values as an array in argument order, so each
     * index must match its position; reordering the arguments means updating the casts. The state
     * stays null until placedAnnotation and folders have each emitted, because the
     * MutableStateFlows emit at once. Eagerly starts collecting when the view model is created.
     */
    val uiState: StateFlow<AttachmentsUiState?> = combine(placedAnnotation, folders, documentDetails, selectedAttachment, isNoteEditorVisible, isFolderPickerVisible) { values ->
        AttachmentsUiState(
            folders = values[1] as List<AnnotationFolder>,
            placedAnnotation = values[0] as PlacedAnnotation,
            selectedAttachment = values[3] as ApiError?,
            isNoteEditorVisible = values[4] as Boolean,
            isFolderPickerVisible = values[5] as Boolean
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * Sorted by createdAt, newest first; map is cold, so each collector of this flow or the typed
     * flows below collects the repository flow separately.
     */
    val attachments =
        annotationsRepository
            .observeRecordsByName(annotationUuid)
            .map { list -> list.sortedByDescending { it.createdAt } }

    /**
     * filterIsInstance keeps the order, so each typed list is also newest first.
     */
    val notes =
        attachments.map { list ->
            list.filterIsInstance<Attachment.Note>()
        }
    val images =
        attachments.map { list ->
            list.filterIsInstance<Attachment.Image>()
        }
    val audios =
        attachments.map { list ->
            list.filterIsInstance<Attachment.Audio>()
        }
    val weblinks =
        attachments.map { list ->
            list.filterIsInstance<Attachment.Weblink>()
        }
    val pdfs =
        attachments.map { list ->
            list.filterIsInstance<Attachment.Pdf>()
        }

    /**
     * Starts the background fetch of documentDetails as soon as the view model exists.
     */
    init {
        loadData()
    }

    fun hideFolderPicker() {
        isFolderPickerVisible.value = false
    }

    fun hideNoteEditor() {
        isNoteEditorVisible.value = false
    }

    /**
     * Writes back a copy of the note that differs only in its text.
     */
    fun editNote(
        note: Attachment.Note,
        text: String,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            annotationsRepository.insertRecord(
                note.copy(text = text),
            )
        }
    }

    /**
     * Writes back a copy of the web link that differs only in its URI.
     */
    fun editWeblink(
        weblink: Attachment.Weblink,
        uri: Uri,
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            annotationsRepository.insertRecord(
                weblink.copy(uri = uri),
            )
        }
    }

    fun showFolderPicker() {
        isFolderPickerVisible.value = true
    }

    fun showNoteEditor() {
        isNoteEditorVisible.value = true
    }

    fun setupAnnotationFolders(
        annotation: PlacedAnnotation,
        folderUuids: List<String>,
    ) {
        // Unlike the attachment actions, this runs on the view model's default dispatcher rather
        // than IO.
        viewModelScope.launch {
            annotationsRepository.assignTags(annotation, folderUuids)
        }
    }

    /**
     * Takes one snapshot of each flow with first() instead of reading uiState, so sharing works
     * before uiState has emitted. If observeFolder first emits null, the non-null assertion throws
     * and nothing is shared. A missing version title becomes an empty string.
     */
    fun shareAnnotation() {
        viewModelScope.launch {
            val documentInfo = documentsRepository.observeFolder(documentId).first()!!
            val versionInfo = documentsRepository.observeDocument(versionId).first()
            val annotation = annotationsRepository.observeItem(versionId, annotationUuid).first()
            val annotationEntries = annotationsRepository.observeRecordsByName(annotationUuid).first()
            getApplication<Application>().sharePlacedAnnotation(versionInfo?.title.orEmpty(), annotation.place.startPage, annotation.place.endPage, annotation.place.text, annotationEntries)
        }
    }

    fun addAnnotationFolder(title: String) {
        viewModelScope.launch {
            annotationsRepository.removeEntry(title)
        }
    }

    fun addAudio(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            annotationsRepository.importFile(annotationUuid, uri)
        }
    }

    fun addImage(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            annotationsRepository.createFile(annotationUuid, uri)
        }
    }

    fun addNote(text: String) {
        viewModelScope.launch(Dispatchers.IO) {
            annotationsRepository.findEntry(annotationUuid, text)
        }
    }

    fun addPDF(
        title: String,
        uri: Uri,
    ) {
        // Only a Result.Failure changes state: its error is stored for the UI, and a success
        // leaves any earlier error in place.
        viewModelScope.launch(Dispatchers.IO) {
            val result = annotationsRepository.importFromUri(annotationUuid, title, uri)
            if (result is Result.Failure) {
                selectedAttachment.value = result.error
            }
        }
    }

    fun addWeblink(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            annotationsRepository.attachFile(
                annotationUuid,
                uri,
            )
        }
    }

    fun clearSelectedAttachment() {
        selectedAttachment.value = null
    }

    fun deleteAttachment(attachment: Attachment) {
        viewModelScope.launch(Dispatchers.IO) {
            annotationsRepository.updateRecord(attachment)
        }
    }

    /**
     * Fetches the page info once for this document and version; nothing calls it again after init.
     */
    private fun loadData() {
        viewModelScope.launch(Dispatchers.IO) {
            documentDetails.value =
                documentFilesRepository.fetchPageInfo(
                    documentId,
                    versionId,
                )
        }
    }
}
