/*
 * Backs one PDF page on screen: on creation it loads the page's file data and extracted words into
 * a Compose-observed tool state, mirrors the page's shared and starred flags, and redraws whenever
 * the page's annotation entries change. The annotation, selection, audio and highlight controllers
 * each receive this view model. Taps and long presses go through here and are routed to them by
 * the current tool mode and tool state. The view hands itself over in createPageDrawListener,
 * which returns the drawer that layers every controller's drawing and also enables refreshPage.
 */
package app.reader.page

import android.app.Application
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import app.reader.annotation.ToolMode
import app.reader.annotation.SearchResultsState

import app.pdf.annotation.AudioAnnotationController
import app.pdf.annotation.DrawingAnnotationController
import app.pdf.annotation.InkController
// import app.pdf.annotation.LinkAnnotationController
import app.pdf.annotation.NoteAnnotationController
// import app.pdf.annotation.PageSizeState
import app.pdf.annotation.PageViewport
import app.pdf.annotation.PdfPageAnnotationsController
// import app.pdf.annotation.ShapeController
import app.pdf.annotation.TextAnnotationController
import app.pdf.annotation.TextSelectionController
import app.pdf.annotation.WordHighlighter

import app.model.Annotation2
import app.model.AnnotationWithAttachments
import app.model.BoundingBox
import app.model.DocumentLinkData
import app.model.DocumentVersionExtended
import app.model.FolderData
import app.model.PageInfo
import app.model.PageLink
import app.model.PdfWord

import app.util.pageLabelIndex

import app.lookup.domain.AccountRepository
import app.lookup.domain.DataSyncService
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.ItemRepository
import app.lookup.domain.PageDataRepository
import app.lookup.domain.PageStateStore
import app.lookup.domain.ReaderBackNavigationRepository
import app.lookup.domain.SettingsRepository

import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PageDrawer
import com.shockwave.pdfium.PdfiumCore

import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class PdfViewModel @AssistedInject constructor(
    @Assisted val document: DocumentLinkData,
    @Assisted val version: DocumentVersionExtended,
    @Assisted private val folder: FolderData?,
    @Assisted val pageIndex: Int,
    @Assisted val pageLinks: List<PageLink>,
    @Assisted val totalPageInfo: List<PageInfo>,
    private val documentFilesRepository: PageDataRepository,
    private val documentsRepository: DocumentsRepository,
    val annotationsRepository: ItemRepository,
    val userPreferencesRepository: DataSyncService,
    val backNavigationRepository: ReaderBackNavigationRepository,
    val accountRepository: AccountRepository,
    val appStateRepository: SettingsRepository,
    val statisticsRepository: PageStateStore,
    app: Application
) : AndroidViewModel(app) {

    /**
     * Throws if pageIndex is outside version.pages, so the index must already be checked when the
     * view model is created.
     */
    val currentPageInfo: PageInfo = version.pages[pageIndex]

    /**
     * Read on every draw pass and gates the ink, text, drawing and note layers; changing it needs
     * a refreshPage call to show.
     */
    var annotationsVisible: Boolean = true

    /**
     * Computed once from the page index and the folder's startPage (null without a folder).
     * Statistics and deleteAllGA are keyed by this value, not by pageIndex.
     */
    val pageLabel: Int = version.pageLabelIndex(pageIndex, folder?.startPage)

    /**
     * Compose state, so screens that read toolState recompose on each setState; it starts Hidden
     * until loadPage's coroutine sets Loading.
     */
    private val toolStateHolder = mutableStateOf<ToolState>(ToolState.Hidden)
    val toolState: ToolState by toolStateHolder

    /**
     * Only ever sets isEditing to true, and only from the Ready state; in Hidden or Loading the
     * call does nothing.
     */
    fun toggleEditing() {
        val state = toolState
        if (state is ToolState.Ready) {
            setState(state.copy(isEditing = true))
        }
    }

    var toolMode: ToolMode = ToolMode.DefaultMode
    var searchResultsState = SearchResultsState()
    // The lines commented out here are the page's annotation controllers that are still missing,
    // and their calls, kept in place until those classes come into the build.
    // val pageSizeState = PageSizeState()
    /** Where the page stands in its PDF view, from the view's callbacks. */
    val viewport = PageViewport()
    /**
     * The page's annotations with their attachments, read once for the note and sound markers; the
     * page redraws on each change.
     */
    val attachmentEntries: StateFlow<List<AnnotationWithAttachments>> = annotationsRepository
        .observeEntries(version.id, pageIndex)
        .onEach { refreshPage() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    /**
     * The controllers take this while the constructor is still running, after viewport and
     * attachmentEntries are set; properties declared below them are not yet initialized at that
     * moment.
     */
    val textSelectionController = TextSelectionController(this)
    val annotationsController = PdfPageAnnotationsController(this)
    val audioController = AudioAnnotationController(this)
    val inkController = InkController(this)
    // val shapeController = ShapeController(this)
    val textAnnotationController = TextAnnotationController(this)
    val drawingAnnotationController = DrawingAnnotationController(this)
    val noteAnnotationController = NoteAnnotationController(this)
    // val linkAnnotationController = LinkAnnotationController(this)
    val wordHighlighter = WordHighlighter(this)

    /**
     * Compose state, so isSheetVisible readers recompose when toggleMenu or hideSheet changes it.
     */
    private val sheetVisible = mutableStateOf(false)

    /** Whether the page's menu sheet is shown. */
    val isSheetVisible: Boolean
        get() = sheetVisible.value

    fun toggleMenu() {
        sheetVisible.value = !sheetVisible.value
    }

    fun hideSheet() {
        sheetVisible.value = false
    }

    /**
     * Kept private and exposed read-only through starred; only the collector in loadPage writes
     * it.
     */
    private val starredState = MutableStateFlow(false)
    val starred: StateFlow<Boolean> = starredState

    private val sharedState = MutableStateFlow(false)
    val shared = sharedState

    /**
     * Search is offered only in DefaultMode and while no search is already active.
     */
    val isSearchAvailable: Boolean
        get() = toolMode == ToolMode.DefaultMode && searchResultsState.isEnabled.not()

    // val hasTextSelection: Boolean
    //     get() = textAnnotationController.selection.isEmpty().not()

    init {
        // Runs after every property above is initialized, so loadPage's coroutines can use
        // toolStateHolder, sharedState and starredState.
        loadPage()
        // pageSizeState.setSize(currentPageInfo.size.width, currentPageInfo.size.height)
    }

    /**
     * Launches three independent coroutines in viewModelScope; they end when the view model is
     * cleared.
     */
    private fun loadPage() {
        viewModelScope.launch {
            setState(ToolState.Loading)
            val data = documentFilesRepository.loadPageData(document.id, version.id, currentPageInfo.id)
            // Ready is set even when no data comes back, with a null pageData and an empty word
            // list, so callers must handle a Ready page without content.
            setState(ToolState.Ready(pageData = data, words = data?.let { pageWords(it.bytes) }.orEmpty()))
        }

        // Shared and starred flags are only observed for documents with a valid license
        // The document's licence check (license().isValid()) has no counterpart in the data the
        // app keeps, so the flags are observed for every document.
        run {
            // Each flag flow gets its own coroutine because collect suspends until the flow ends.
            viewModelScope.launch {
                documentsRepository.observeIsShared(version.id, document.id, currentPageInfo.id)
                    .collect {
                        sharedState.value = it
                    }
            }

            viewModelScope.launch {
                documentsRepository.observeIsStarred(version.id, document.id, currentPageInfo.id).collect { isStarred ->
                    starredState.value = isStarred
                }
            }
        }
    }

    /** The words of the page file, each with its box in page points; none when it has no text. */
    private fun pageWords(bytes: ByteArray): List<PdfWord> = runCatching {
        // Reads page 0 of the given bytes, and each word gets exactly one box; any exception from
        // parsing yields an empty list instead of failing the load.
        PdfiumCore(getApplication()).getPageWords(bytes, 0).map {
            PdfWord(it.text, listOf(BoundingBox(it.left, it.top, it.width, it.height)))
        }
    }.getOrDefault(emptyList())

    /** The page's PDF view, known once it draws the page. */
    var pdfView: PDFView? = null
        /**
         * Set only by createPageDrawListener, so it stays null until the view asks for a drawer.
         */
        private set

    /** Draws the page again, with its annotations and selection. */
    fun refreshPage() {
        // Does nothing before createPageDrawListener, which includes the first, empty emission of
        // attachmentEntries.
        pdfView?.invalidate()
    }

    /** Ends the text action of the selection menu: the selection is cleared. */
    fun finishTextAction() {
        textSelectionController.dismiss()
    }

    /**
     * Every tool-state change goes through here so that Compose sees each new value.
     */
    private fun setState(state: ToolState) {
        toolStateHolder.value = state
    }

    // Editable annotation layers are only drawn while annotations are visible
    private fun drawAnnotations(
        pdfView: PDFView,
        pagePaint: Paint,
        pageRect: Path,
        canvas: Canvas?,
    ) {
        // Layers paint in call order, so each one covers the layers drawn before it; canvas may be
        // null and is passed on as is.
        annotationsController.createDrawListener(pdfView, pagePaint).draw(canvas)
        audioController.createDrawer(pdfView, pagePaint).draw(canvas)
        textSelectionController.createDrawer(pdfView, pagePaint).draw(canvas)
        // Annotations, audio markers and text selection are drawn regardless of this flag; only
        // the four layers inside it are hidden.
        if (annotationsVisible) {
            inkController.createDrawer(pdfView, pagePaint, pageRect).draw(canvas)
        //     shapeController.createDrawer(pdfView, pagePaint, pageRect).draw(canvas)
            textAnnotationController.createDrawer(pdfView, pagePaint).draw(canvas)
            drawingAnnotationController.createDrawer(pdfView, pagePaint).draw(canvas)
            noteAnnotationController.createDrawer(pdfView, pagePaint).draw(canvas)
        }
        // Drawn last so word highlights sit above every other layer.
        wordHighlighter.buildHighlightDrawer(pdfView, pagePaint).draw(canvas)
    }

    // fun currentAnnotation(): Annotation2? {
        // // A drawing annotation takes precedence over a text annotation when both exist.
        // drawingAnnotationController.state.drawingAnnotation?.let {
            // return it
        // }
        // textAnnotationController.selection.textAnnotation?.let {
            // return it
        // }
        // return null
    // }
    fun onLongPress(x: Float, y: Float) {
        // Long presses are ignored until the page is Ready; a hit on the text selection clears the
        // selected words.
        when (toolState) {
            is ToolState.Ready -> if (textSelectionController.hitTest(x, y)) {
                annotationsController.clearSelectedWords()
            }

            else -> {}
        }
    }

    /**
     * Runs in viewModelScope, so the call is dropped if the view model is cleared first.
     */
    fun logOpenUrlEvent(url: String) {
        viewModelScope.launch {
            statisticsRepository.renameEntry(version.id, pageLabel, url)
        }
    }

    /**
     * The text selection shows the words only when annotationsController accepts them.
     */
    fun setSelectedWords(words: List<PdfWord>) {
        if (annotationsController.onTextSelected(words)) {
            textSelectionController.select(words)
        }
    }

    // Returns true when the tap was consumed by the current tool mode
    fun handleTap(x: Float, y: Float): Boolean {
        // While search results are active every tap is consumed and no tool sees it.
        if (searchResultsState.isEnabled) {
            return true
        } else when (toolMode) {

            // The checks short-circuit: for example, when selectAnnotationAt hits, no selection is
            // cleared and audio is not tested.
            ToolMode.DefaultMode -> with(annotationsController) {
                if (selectAnnotationAt(x, y) || clearSelections() || audioController.hitTest(x, y)) {
                    return true
                }
            }

            // The note controller is reset on every tap in these modes before the hit tests run;
            // drawing annotations win over text annotations.
            ToolMode.PanMode, ToolMode.GraphicAnnotationMode -> {
                noteAnnotationController.reset()
                if (drawingAnnotationController.hitTest(x, y) || textAnnotationController.hitTest(
                        x,
                        y
                    )
                ) {
                    return true
                }
            }

            is ToolMode.DrawingSelectionMode -> return drawingAnnotationController.cancelDrawing()
            is ToolMode.TextMode -> {
                // A tap the text controller handles itself is consumed; otherwise a pending text
                // edit is closed below.
                if (textAnnotationController.onTap(x, y)) {
                    return true
                }
                // With text still pending, the event is set to PageEvent.None (not null as in
                // clearEvent) and the tap is consumed even when the page is not Ready.
                if (textAnnotationController.isCleared.not()) {
                    (toolState as? ToolState.Ready)?.copy(
                        event = PageEvent.None
                    )?.let { setState(it) }
                    return true
                }
            }

            else -> {}
        }
        return false
    }
    fun clearSelections(): Boolean {
        // Both calls are made before combining the results, so both selections are always cleared:
        // a false from dismiss and a true from clearSelectedWords still give true.
        val dismissedText = textSelectionController.dismiss()
        val clearedWords = annotationsController.clearSelectedWords()
        return dismissedText || clearedWords

    }

    /**
     * The returned drawer captures view, paint and path, and every draw pass of the view goes
     * through drawAnnotations.
     */
    fun createPageDrawListener(view: PDFView, paint: Paint, path: Path): PageDrawer {
        pdfView = view
        return PageDrawer { canvas -> drawAnnotations(view, paint, path, canvas) }
    }

    /**
     * Editing ends only in the Ready state, but the settings reset depends solely on enoughLayers.
     */
    fun closeAnnotationCreationAlertForUnauthorizedUser(enoughLayers: Boolean) {
        (toolStateHolder.value as? ToolState.Ready)?.copy(
            isEditing = false
        )?.let { setState(it) }
        // resetSettings runs in viewModelScope and may finish after this function returns.
        if (enoughLayers) {
            viewModelScope.launch {
                appStateRepository.resetSettings()
            }
        }
    }

    /**
     * Returns Unit either way; outside Ready nothing changes.
     */
    fun clearEvent() {
        return (toolStateHolder.value as? ToolState.Ready)?.copy(event = null)?.let {
            setState(it)
        } ?: Unit
    }

    /**
     * cancelDrawing runs inside the coroutine, so it happens after this call returns, and
     * reorderItems starts only after it finishes.
     */
    fun deleteAllGA() {
        viewModelScope.launch {
            drawingAnnotationController.cancelDrawing()
            // linkAnnotationController.clearLinks()
            annotationsRepository.reorderItems(version.id, pageLabel)
        }
    }

    /**
     * Events are kept only in the Ready state; earlier events are dropped.
     */
    fun setPageEvent(event: PageEvent) {
        (toolStateHolder.value as? ToolState.Ready)?.copy(event = event)?.let {
            setState(it)
        }
    }

    /**
     * Dagger builds the implementation, filling the six assisted values from create and the
     * repositories and Application from the graph.
     */
    @dagger.assisted.AssistedFactory
    interface Factory {

        fun create(
            document: DocumentLinkData,
            version: DocumentVersionExtended,
            folder: FolderData?,
            pageIndex: Int,
            pageLinks: List<PageLink>,
            totalPageInfo: List<PageInfo>
        ): PdfViewModel
    }

    companion object {

        /**
         * Wraps the assisted factory for ViewModelProvider so each page's arguments reach the view
         * model it creates.
         */
        fun provideFactory(
            assistedFactory: Factory,
            document: DocumentLinkData,
            version: DocumentVersionExtended,
            folder: FolderData?,
            pageIndex: Int,
            pageLinks: List<PageLink>,
            totalPageInfo: List<PageInfo>
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // The unchecked cast holds only when PdfViewModel is the requested class; any
                // other class fails with ClassCastException where the result is used.
                return assistedFactory.create(
                    document = document,
                    version = version,
                    folder = folder,
                    pageIndex = pageIndex,
                    pageLinks = pageLinks,
                    totalPageInfo = totalPageInfo
                ) as T
            }
        }
    }
}
