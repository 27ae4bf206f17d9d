/*
 * Manages the annotations of one PDF page for a PdfViewModel. It creates, retypes, moves, selects,
 * shares and deletes them, and attaches files, links and notes through the view model's
 * annotationsRepository. Stored annotations for the view model's version and pageIndex arrive
 * through annotationsFlow, and drawing, tap hit-testing and overlap checks read its current value
 * synchronously. UI state lives in one Compose MutableState holding an AnnotationsState that is
 * replaced by a copy on each change. Word-based actions (creating, moving, drawing, tap selection)
 * need viewModel.toolState to be ToolState.Ready, and many actions launch coroutines in
 * viewModelScope, so their state changes land after the call returns.
 */
package app.pdf.annotation

import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.annotations.annotationFolders
import app.annotations.folderComparator
import app.annotations.matchesPlace
import app.annotations.overlapsPlace
import app.annotations.sharePlacedAnnotation
import app.annotations.startAnnotation
import app.model.AnnotationFolder
import app.model.AnnotationType
import app.model.PdfWord
import app.model.PlacedAnnotation
import app.reader.page.PdfViewModel
import app.reader.page.ToolState
import app.render.AnnotationDrawer
import result.Result
import app.util.filterPageWords
import app.util.joinWords
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PageDrawer
import de.peltetro.lookup.ui.util.ComposeDimens
import de.peltetro.lookup.ui.util.UriHelper
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PdfPageAnnotationsController(
    private val viewModel: PdfViewModel,
) {
    /**
     * All writes go through setState with a copied AnnotationsState, so Compose readers see each
     * change as a new value.
     */
    private val uiState: MutableState<AnnotationsState> = mutableStateOf(AnnotationsState())
    /**
     * Started eagerly with an empty list, so value can be read at once by drawing and hit-testing
     * without any collector; until the first emission the page reads as having no annotations.
     */
    private val annotationsFlow: StateFlow<List<PlacedAnnotation>> = viewModel.annotationsRepository
        .observeItems(viewModel.version.id, viewModel.pageIndex)
        .stateIn(viewModel.viewModelScope, SharingStarted.Eagerly, listOf())
    /**
     * Folders come from the repository's categories, sorted by folderComparator; Lazily starts
     * collection only at the first subscriber, so value stays empty until then.
     */
    private val foldersFlow: StateFlow<List<AnnotationFolder>> = viewModel.annotationsRepository
        .observeCategories()
        .map { it.annotationFolders().sortedWith(folderComparator()) }
        .stateIn(viewModel.viewModelScope, SharingStarted.Lazily, listOf())

    fun getAnnotations(): StateFlow<List<PlacedAnnotation>> = annotationsFlow
    fun getFolders(): StateFlow<List<AnnotationFolder>> = foldersFlow

    private val state: AnnotationsState get() = uiState.value

    private fun setState(newState: AnnotationsState) {
        uiState.value = newState
    }

    /**
     * Returns false only when the new word range hits an existing annotation; every other path,
     * including no-ops (tool not ready, no selected words, selection flag set but no annotation),
     * returns true. With a selected annotation it changes only its type, persists it and replaces
     * it in matchedAnnotationsList at selectedAnnotationIndex, or at 0 when the index is null.
     * Otherwise it creates an annotation from the current text selection and makes it the only
     * selected entry.
     */
    suspend fun setupAnnotationTypeSynchronously(type: AnnotationType = AnnotationType.default()): Boolean {
        val currentToolState = viewModel.toolState
        if (currentToolState !is ToolState.Ready) return true

        if (viewModel.textSelectionController.current.words.isEmpty()) return true

        if (state.hasSelectedAnnotation) {
            // Update existing annotation
            val selected = state.selectedAnnotation ?: return true
            val updatedAnnotation = selected.copy(type = type)
            viewModel.annotationsRepository.updateItem(updatedAnnotation)

            // Also update the in-memory list
            val updatedList = state.matchedAnnotationsList.toMutableList().apply {
                this[state.selectedAnnotationIndex ?: 0] = updatedAnnotation
            }
            setState(state.copy(matchedAnnotationsList = updatedList))
            return true
        }

        val page = viewModel.pageIndex
        val words = viewModel.textSelectionController.current.words
        // Word indices are positions in the Ready state's page word list, found by equality for
        // the first and last selected word.
        val startWord = currentToolState.words.indexOf(words.first())
        val endWord = currentToolState.words.indexOf(words.last())

        // A new annotation is refused when an existing one overlaps this word range on this
        // page.
        val overlaps = annotationsFlow.value.any {
            it.place.matchesPlace(page, page, startWord, endWord)
        }
        if (overlaps) {
            showSelectionError()
            return false
        }

        val newAnnotation = viewModel.annotationsRepository.addItem(
            pdfUuid = viewModel.version.id,
            startPage = page,
            endPage = page,
            startWord = startWord,
            endWord = endWord,
            sAnnotationType = type,
            sText = words.joinWords()
        )

        // Immediately update UI
        setState(
            state.copy(
                matchedAnnotationsList = listOf(newAnnotation),
                matchedAnnotationsAttachments = listOf(listOf()),
                selectedAnnotationIndex = 0
            )
        )

        // The page is drawn again with the new annotation.
        viewModel.refreshPage()
        return true
    }

    /**
     * Runs on each page draw: every stored annotation gets its own AnnotationDrawer, flagged as
     * selected when its uuid equals the selected one's, and nothing is drawn unless the tool state
     * is Ready.
     */
    private fun drawAnnotations(view: PDFView, paint: Paint, canvas: Canvas) {
        val toolState = viewModel.toolState
        if (toolState !is ToolState.Ready) return
        annotationsFlow.value.forEach {
            AnnotationDrawer(
                view,
                viewModel.viewport.pageBounds,
                it,
                it.uuid == state.selectedAnnotation?.uuid,
                toolState.words,
                viewModel.pageIndex,
                paint
            ).draw(canvas)
        }
    }

    /**
     * Shared body of the clear* actions. With a selection it applies block at once. Without one it
     * first asks viewModel.annotationsController to create an annotation and stops, leaving state
     * untouched, if that returns false. block runs only after that call, so the lambdas read
     * selectedAnnotation as it stands then; finishTextAction follows each applied update.
     */
    private fun clearAnnotatedText(block: (AnnotationsState) -> AnnotationsState) {
        viewModel.viewModelScope.launch {
            if (state.hasSelectedAnnotation) {
                setState(block(state))
                viewModel.finishTextAction()
            } else {
                if (!viewModel.annotationsController.setupAnnotationTypeSynchronously()) return@launch
                setState(block(state))
                viewModel.finishTextAction()
            }
        }
    }

    /**
     * The wrappers that call clearAnnotatedText differ only in which pending field of
     * AnnotationsState receives state.selectedAnnotation, namely the one named in the copy call;
     * later add or save calls read that field.
     */
    fun clearAnnotationTextEdit() {
        clearAnnotatedText { it.copy(addLinkAnnotation = state.selectedAnnotation) }
    }

    fun clearAnnotationLinkEdit() {
        clearAnnotatedText { it.copy(addNoteAnnotation = state.selectedAnnotation) }
    }

    fun clearAnnotationAudioEdit() {
        clearAnnotatedText { it.copy(addPdfAnnotation = state.selectedAnnotation) }
    }

    fun clearAnnotationFolderEdit() {
        clearAnnotatedText { it.copy(addToFolderAnnotation = state.selectedAnnotation) }
    }

    fun clearAnnotationPdfEdit() {
        clearAnnotatedText { it.copy(addAudioAnnotation = state.selectedAnnotation) }
    }

    /**
     * Moves the selected annotation onto the newly selected words of this page. Returns true
     * without change when the tool is not Ready, nothing is selected or selectedWords is empty.
     * Returns false and raises overlappingError when the new range overlaps another annotation.
     * The annotation's own uuid is excluded, so its old range can't block the move.
     */
    fun onTextSelected(selectedWords: List<PdfWord>): Boolean {
        val toolState = viewModel.toolState
        if (toolState !is ToolState.Ready) return true

        val selection = state.selectedAnnotation ?: return true
        if (selectedWords.isEmpty()) return true

        val startWord = toolState.words.indexOf(selectedWords.first())
        val endWord = toolState.words.indexOf(selectedWords.last())
        val page = viewModel.pageIndex
        val newPlace = selection.place.copy(
            startPage = page,
            endPage = page,
            startWordIndex = startWord,
            endWordIndex = endWord,
            text = selectedWords.joinWords()
        )

        // Check for overlap with other annotations
        val overlaps = annotationsFlow.value.any { existing ->
            existing.uuid != newPlace.annotationUuid && existing.place.overlapsPlace(newPlace)
        }
        if (overlaps) {
            showSelectionError()
            return false
        }

        val updated = selection.copy(place = newPlace)
        // Persisting with insertTag and updating the in-memory list happen later in this
        // coroutine; the true result only means the overlap check passed.
        viewModel.viewModelScope.launch {
            viewModel.annotationsRepository.insertTag(newPlace)
            val updatedList = state.matchedAnnotationsList.toMutableList().apply {
                this[state.selectedAnnotationIndex ?: 0] = updated
            }
            setState(state.copy(matchedAnnotationsList = updatedList))
        }
        return true
    }

    fun enableAnnotationEditing() {
        setState(state.copy(displayAnnotationFolderCreationDialog = true))
    }

    fun clearAllEditState() {
        setState(state.copy(overlappingError = false))
    }

    /**
     * Requires addAudioAnnotation to be set beforehand, otherwise the !! throws inside the
     * coroutine; the field is cleared only after importFile returns.
     */
    fun saveAudio(uri: Uri) {
        viewModel.viewModelScope.launch {
            val annotation = state.addAudioAnnotation!!
            viewModel.annotationsRepository.importFile(annotation.uuid, uri)
            setState(state.copy(addAudioAnnotation = null))
        }
    }

    /**
     * Hit-tests a tap in view coordinates against each annotation's words on this page, mapping
     * word boxes through the viewport matrix. Returns true when the tap selects or cycles an
     * annotation and false otherwise.
     */
    fun selectAnnotationAt(x: Float, y: Float): Boolean {
        val currentToolState = viewModel.toolState
        if (currentToolState !is ToolState.Ready) return false

        val matched = mutableListOf<PlacedAnnotation>()
        val tapAreaMap = mutableMapOf<PlacedAnnotation, List<PdfWord>>()

        for (annotation in annotationsFlow.value) {
            val words = annotation.filterPageWords(viewModel.pageIndex, currentToolState.words)
            tapAreaMap[annotation] = words

            // A word counts as touched when the tap lies within 8dp of one of its boxes
            val isTouched = words.any { word ->
                word.boxes.any { boxRect ->
                    val transformed = viewModel.viewport.matrix.toRectF(boxRect)
                    val padding = ComposeDimens.dpToPx(8).toFloat()
                    transformed.set(
                        transformed.left - padding,
                        transformed.top - padding,
                        transformed.right + padding,
                        transformed.bottom + padding
                    )
                    transformed.contains(x, y)
                }
            }

            if (isTouched) {
                matched.add(annotation)
            }
        }

        // A repeat tap on the same stack cycles through it: with three matches and index 2, the
        // next index is (2 + 1) % 3 = 0. A repeat tap on a single match returns false and changes
        // nothing. List equality compares the annotations element by element.
        return if (matched == state.matchedAnnotationsList) {
            if (matched.size > 1) {
                val newIndex = ((state.selectedAnnotationIndex ?: 0) + 1) % matched.size
                setState(state.copy(selectedAnnotationIndex = newIndex))
                // The text selection moves to the chosen annotation's words and is skipped when it
                // has none on this page.
                tapAreaMap[matched[newIndex]].orEmpty()
                    .takeIf { it.isNotEmpty() }
                    ?.let { viewModel.textSelectionController.select(it, state.selectedAnnotation?.hasFlaggedFolder ?: false) }
                true
            } else {
                false
            }
        } else if (matched.isNotEmpty()) {
            // A different set of matches replaces the selection at index 0 after one snapshot of
            // each annotation's records is read with first(); the method returns true before this
            // finishes.
            viewModel.viewModelScope.launch {
                val attachments = matched.map { annotation ->
                    viewModel.annotationsRepository.observeRecordsByName(annotation.uuid).first()
                }
                setState(
                    state.copy(
                        matchedAnnotationsList = matched,
                        matchedAnnotationsAttachments = attachments,
                        selectedAnnotationIndex = 0
                    )
                )
                tapAreaMap[matched[0]].orEmpty()
                    .takeIf { it.isNotEmpty() }
                    ?.let { viewModel.textSelectionController.select(it, state.selectedAnnotation?.hasFlaggedFolder ?: false) }
            }
            true
        } else {
            false
        }
    }

    fun setAnnotationType(type: AnnotationType) {
        viewModel.viewModelScope.launch {
            setupAnnotationTypeSynchronously(type)
        }
    }

    /**
     * The pending folder field is cleared before assignTags runs, not after it completes.
     */
    fun setupAnnotationFolders(
        annotation: PlacedAnnotation,
        folderUuids: List<String>,
    ) {
        viewModel.viewModelScope.launch {
            setState(state.copy(addToFolderAnnotation = null))
            viewModel.annotationsRepository.assignTags(annotation, folderUuids)
        }
    }

    /**
     * With a selection it shares the stored page range, text and current records. Without one it
     * starts an annotation from the live text selection and passes pageIndex + 1 as both start and
     * end page.
     */
    fun shareAnnotation() {
        if (state.hasSelectedAnnotation) {
            viewModel.viewModelScope.launch {
                val selectedAnnotation = state.selectedAnnotation!!
                val fileList = viewModel.annotationsRepository
                    .observeRecordsByName(selectedAnnotation.uuid)
                    .first()

                viewModel.pdfView?.sharePlacedAnnotation(
                    title = viewModel.version.title,
                    startPage = selectedAnnotation.place.startPage,
                    endPage = selectedAnnotation.place.endPage,
                    annotationText = selectedAnnotation.place.text,
                    fileList = fileList
                )
            }
        } else {
            viewModel.pdfView?.startAnnotation(
                title = viewModel.version.title,
                startPage = viewModel.pageIndex + 1,
                endPage = viewModel.pageIndex + 1,
                annotationText = viewModel.textSelectionController.current.words.joinWords()
            )
        }
    }

    fun addAnnotationFolder(title: String) {
        viewModel.viewModelScope.launch {
            viewModel.annotationsRepository.removeEntry(title)
        }
    }

    /**
     * Requires addLinkAnnotation to be set; the field is cleared only after attachFile returns.
     */
    fun addLink(uri: Uri) {
        viewModel.viewModelScope.launch {
            val annotation = state.addLinkAnnotation!!
            viewModel.annotationsRepository.attachFile(annotation.uuid, uri)
            setState(state.copy(addLinkAnnotation = null))
        }
    }

    /**
     * Requires addNoteAnnotation to be set; the field is cleared after the repository call
     * returns.
     */
    fun addNote(note: String) {
        viewModel.viewModelScope.launch {
            val annotation = state.addNoteAnnotation!!
            viewModel.annotationsRepository.findEntry(annotation.uuid, note)
            setState(state.copy(addNoteAnnotation = null))
        }
    }

    /**
     * Imports a picked file for the annotation in addPdfAnnotation, which must be set. The display
     * name falls back to an empty string when resolveName returns null. On Result.Failure the
     * error goes into interactionError; the second copy reads the updated state, so the error
     * survives while the pending field is cleared in either case.
     */
    fun addPdf(uri: Uri) {
        viewModel.viewModelScope.launch {
            val name = UriHelper.resolveName(uri, viewModel.getApplication()) ?: ""
            val annotation = state.addPdfAnnotation!!
            val result = viewModel.annotationsRepository.importFromUri(annotation.uuid, name, uri)
            if (result is Result.Failure) {
                setState(state.copy(interactionError = result.error))
            }
            setState(state.copy(addPdfAnnotation = null))
        }
    }

    /**
     * The returned PageDrawer calls drawAnnotations on each draw with the given view and paint.
     */
    fun createDrawListener(view: PDFView, paint: Paint): PageDrawer {
        return PageDrawer { canvas -> drawAnnotations(view, paint, canvas) }
    }

    fun clearEditFlags() {
        setState(state.copy(addImageAnnotation = null))
    }

    fun clearNoteState() {
        setState(state.copy(addLinkAnnotation = null))
    }

    fun clearLinkState() {
        setState(state.copy(addNoteAnnotation = null))
    }

    fun clearFolderState() {
        setState(state.copy(addPdfAnnotation = null))
    }

    fun clearAudioState() {
        setState(state.copy(addToFolderAnnotation = null))
    }

    /**
     * Drops the matched list, attachments and index together so they stay aligned; returns whether
     * a selection existed.
     */
    fun clearSelectedWords(): Boolean {
        if (state.hasSelectedAnnotation) {
            setState(
                state.copy(
                    matchedAnnotationsList = listOf(),
                    matchedAnnotationsAttachments = listOf(),
                    selectedAnnotationIndex = null
                )
            )
            return true
        }
        return false
    }

    fun clearAnnotationSelection() {
        setState(state.copy(addAudioAnnotation = null))
    }

    fun clearDrawState() {
        setState(state.copy(interactionError = null))
    }

    /**
     * Deletes only in the repository; matchedAnnotationsList is not changed here.
     */
    fun deleteAnnotation() {
        val selection = state.selectedAnnotation
        if (selection != null) {
            viewModel.viewModelScope.launch {
                viewModel.annotationsRepository.deleteItem(selection)
            }
        }
    }

    fun resetEditState() {
        setState(state.copy(displayAnnotationFolderCreationDialog = false))
    }

    /**
     * The flag stays set until clearAllEditState resets it.
     */
    private fun showSelectionError() {
        setState(state.copy(overlappingError = true))
    }

    /**
     * Snapshot of the current state; each setState produces a new object.
     */
    val annotationsState: AnnotationsState get() = state

    fun clearTextActionState() {
        clearAnnotatedText { it.copy(addImageAnnotation = state.selectedAnnotation) }
    }
}
