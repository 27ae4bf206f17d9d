package app.reader.page

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.pointer.motionEventSpy
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.core.net.toUri
import androidx.navigation.NavController
import app.model.Annotation2 as GraphicAnnotation
import app.model.PlacedAnnotation as PageAnnotation
import app.pdf.annotation.DrawingState
import app.reader.annotation.SearchResultsState
import app.reader.annotation.ToolMode
import pdf.widget.GASelectionInteractor
import pdf.widget.PDFWidget
import pdf.widget.PDFWidgetInteractor
// (#20) import app.reader.page.ToolState
import app.reader.overlay.DrawingLayer
// (#20) import app.reader.overlay.DrawingTransformLayer
// (#20) import app.reader.overlay.EraserLayer
import app.reader.overlay.MenuPage
// (#20) import app.reader.overlay.PdfViewer
// (#20) import app.reader.overlay.PdfViewerListener
// (#20) import app.reader.overlay.SelectionLayer
import app.reader.overlay.TextBoxLayer
import pdf.widget.TextSelectionInteractor
import app.reader.overlay.TextSelectionMenu
// (#20) import app.reader.popup.AddNoteDialog
import dialogs.ConfirmDialog
import app.reader.popup.RecordAudioDialog
// (#20) import app.reader.popup.TextInputPopup
// (#20) import app.ui.components.Badge
import components.LoadingIndicator
// (#20) import app.ui.components.ResourceIconButton
import dialogs.MessageDialog
import app.ui.input.TextInputDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import de.peltetro.lookup.ui.util.collectState
import app.ui.picker.FolderPickerDialog
// (#20) import app.util.centerX
// (#20) import app.util.joinedText
// (#20) import de.peltetro.lookup.Screen
import de.peltetro.lookup.ui.reader.ReaderViewModel
import de.peltetro.lookup.ui.util.copyToClipboard
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.lookup.ui.util.toast
import app.util.joinWords
import de.peltetro.physician.R

private val handler: Handler = Handler(Looper.getMainLooper())

private fun copyText(context: Context, text: String) {
    copyToClipboard(
        context,
        text,
        R.string.annotations_menu_copy_copied
    )
}

private fun openUrl(context: Context, url: String) {
    // Uri.parse does not validate, so a bare domain parses to a URI without a scheme and matches
    // no activity.
    val uri: Uri = Uri.parse(url)
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (e: ActivityNotFoundException) {
        // Fallback: try with http:// prefix for bare domains like "example.com"
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://$url")))
        } catch (e2: ActivityNotFoundException) {
            // If neither form can be opened, the failure is only logged and the user gets no
            // message.
            e2.printStackTrace()
        }
    }
}

// (#20) @Composable
// (#20) private fun NewPageLabel() {
    // (#20) val color = colorResource(R.color.page_indicator_bg_new)
    // (#20) Badge(
        // (#20) text = stringResource(R.string.page_version_status_new),
        // (#20) containerColor = color,
        // (#20) contentColor = color,
        // (#20) textColor = colorResource(R.color.page_indicator_text)
    // (#20) )
// (#20) }

// (#20) @Composable
// (#20) private fun OldPageLabel() {
    // (#20) val color = colorResource(R.color.page_indicator_bg_old)
    // (#20) Badge(
        // (#20) text = stringResource(R.string.page_version_status_old),
        // (#20) containerColor = color,
        // (#20) contentColor = color,
        // (#20) textColor = colorResource(R.color.page_indicator_text)
    // (#20) )
// (#20) }

// (#20) @Composable
// (#20) private fun BoxScope.PageLabels(
    // (#20) showOldIndicator: Boolean,
    // (#20) showNewIndicator: Boolean
// (#20) ) {
    // (#20) val padding = dimensionResource(R.dimen.space_x4)

    // (#20) Row(
        // (#20) modifier = Modifier.padding(padding).align(Alignment.TopStart),
    // (#20) ) {
        // (#20) when {
            // (#20) // The new label takes precedence, so a page flagged both new and old shows only the
            // (#20) // new label.
            // (#20) showNewIndicator -> {
                // (#20) NewPageLabel()
                // (#20) Spacer(Modifier.size(dimensionResource(R.dimen.space_x1)))
            // (#20) }

            // (#20) showOldIndicator -> {
                // (#20) OldPageLabel()
            // (#20) }
        // (#20) }
    // (#20) }
// (#20) }

@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun MainContent(
    modifier: Modifier,
    navController: NavController,
    pageState: ToolState.Ready,
    viewModel: PdfViewModel,
    readerViewModel: ReaderViewModel,
    gaState: ToolMode,
    showPageLabels: Boolean,
    onTap: () -> Unit,
    onTextSelectionInProgress: (Boolean) -> Unit,
    onScrollable: (Boolean) -> Unit,
    onScrollInProgress: (Boolean) -> Unit,
    onDrawingLineAdded: (DrawingState) -> Unit,
    annotations: List<PageAnnotation>,
    drawings: List<GraphicAnnotation>,
    selectedItems: List<GraphicAnnotation>,
    erasedItems: List<GraphicAnnotation>
) {
    val context = LocalContext.current
    val drawSettings by viewModel.inkController.drawSettings.collectState()

    // This also runs on first composition, so the controller starts with the current settings.
    LaunchedEffect(drawSettings) {
        viewModel.inkController.applyDrawSettings(drawSettings)
    }

    Box(modifier = modifier) {
        // (#20) // Becomes true shortly after a touch goes down, which hides the selection menu while the page is touched
        // (#20) var isPressed by remember { mutableStateOf(false) }
        // (#20) var isScrollInProgress by remember { mutableStateOf(false) }
        // (#20) val selectedLines = viewModel.textSelection.state.selectedLines
        // (#20) val isOldPage = viewModel.isOldPage.collectState()
        // (#20) val isNewPage = viewModel.isNewPage.collectState()

        // (#20) PdfViewer(
            // (#20) modifier = Modifier
                // (#20) .fillMaxSize()
                // (#20) .motionEventSpy {
                    // (#20) when (it.action) {
                        // (#20) // The 100 ms delay means a touch released sooner never sets isPressed,
                        // (#20) // because up or cancel removes the posted callback first, so a quick tap
                        // (#20) // does not make the selection menu flicker.
                        // (#20) MotionEvent.ACTION_DOWN -> handler.postDelayed({ isPressed = true }, 100L)
                        // (#20) MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            // (#20) // The handler is shared at file level, so this drops every pending
                            // (#20) // callback on it, including a pending press posted by another page
                            // (#20) // using the same handler.
                            // (#20) handler.removeCallbacksAndMessages(null)
                            // (#20) isPressed = false
                        // (#20) }
                    // (#20) }
                // (#20) },
            // (#20) pdfBytes = pageState.page.pdfBytes,
            // (#20) listener = PdfViewerListener(
                // (#20) onZoomChanged = viewModel.state::setZoom,
                // (#20) onScrollChanged = viewModel.state::setScrollPosition,
                // (#20) onSizeChanged = viewModel.state::setSizePixels,
                // (#20) scrollEnabled = viewModel.state.viewport.scrollEnabled,
                // (#20) onTap = { x, y ->
                    // (#20) val handled = viewModel.handleTap(x, y)
                    // (#20) if (!handled) {
                        // (#20) // The page's onTap runs only when the view model did not handle the tap;
                        // (#20) // the result is returned to the viewer.
                        // (#20) onTap()
                    // (#20) }
                    // (#20) handled
                // (#20) },
                // (#20) onLongPress = { x, y ->
                    // (#20) if (viewModel.canSelectText()) {
                        // (#20) // Selection is reported as in progress before the first character is
                        // (#20) // selected, and reported finished before finishSelection.
                        // (#20) onTextSelectionInProgress(true)
                        // (#20) viewModel.selectTextAt(x, y)
                    // (#20) }
                // (#20) },
                // (#20) onDrag = { x, y ->
                    // (#20) if (viewModel.canSelectText()) {
                        // (#20) viewModel.selectTextAt(x, y)
                    // (#20) }
                // (#20) },
                // (#20) onLongPressEnd = { _, _ ->
                    // (#20) if (viewModel.canSelectText()) {
                        // (#20) onTextSelectionInProgress(false)
                        // (#20) viewModel.textSelection.finishSelection()
                    // (#20) }
                // (#20) },
                // (#20) onScrollable = onScrollable,
                // (#20) onScrollInProgress = { inProgress ->
                    // (#20) onScrollInProgress(inProgress)
                    // (#20) isScrollInProgress = inProgress
                // (#20) },
                // (#20) onZoomStarted = {
                    // (#20) viewModel.state.scrollable = false
                // (#20) }
            // (#20) ),
            // (#20) customDrawer = viewModel::buildCustomDrawer,
            // (#20) darkBackground = viewModel.isDarkMode,
            // (#20) invertColors = viewModel.isDarkMode
        // (#20) )

        // The page file in the PDF view; taps go to the page's tool mode first, and to the
        // reader (header toggle) when the page does not take them.
        PDFWidget(
            modifier = Modifier.fillMaxSize(),
            data = pageState.pageData?.bytes ?: ByteArray(0),
            interactor = PDFWidgetInteractor(
                onTap = { x, y ->
                    val handled = viewModel.handleTap(x, y)
                    if (!handled) {
                        onTap()
                    }
                    handled
                },
                onZoomChanged = viewModel.viewport::setZoom,
                onScroll = viewModel.viewport::setScrollPosition,
                onPagePointSize = viewModel.viewport::setSizePoints,
                onPagePixelSize = viewModel.viewport::setSizePixels,
                onLongPress = { x, y ->
                    // Selection is reported as in progress before the word is selected, and
                    // finished when the finger lifts.
                    onTextSelectionInProgress(true)
                    viewModel.onLongPress(x, y)
                },
                onLongPressFinished = { _, _ -> onTextSelectionInProgress(false) },
                onScrollable = onScrollable,
                onScrollInProgress = onScrollInProgress,
                resetZoom = false,
                onResetZoom = {},
            ),
            customDrawerBuilder = viewModel::createPageDrawListener,
        )

        val selectedWords = viewModel.textSelectionController.current.words
        // The handles take touches only while there is a selection; otherwise the page does.
        if (selectedWords.isNotEmpty()) {
            TextSelectionInteractor(
                Modifier.fillMaxSize().clipToBounds(),
                pageState.words,
                selectedWords,
                viewModel.viewport.position,
                onTextSelectionInProgress,
                viewModel::setSelectedWords,
                true,
                viewModel.textSelectionController.leftCarriage,
                viewModel.textSelectionController.rightCarriage,
                viewModel.textSelectionController::setLeftCarriageOffset,
                viewModel.textSelectionController::setRightCarriageOffset
            )
        }

        if (gaState is ToolMode.BrushMode) {
            DrawingLayer(
                Modifier.fillMaxSize(),
                viewModel.viewport.matrix
            ) { operation, finished ->
                viewModel.inkController.onDrawOperation(operation, finished)
                if (finished) {
                    onDrawingLineAdded(viewModel.inkController.drawing)
                }
            }
        }

        if (gaState is ToolMode.TextMode) {
            viewModel.textAnnotationController.state.gaText?.let { annotation ->
                TextBoxLayer(
                    Modifier.fillMaxSize(),
                    viewModel.viewport.matrix,
                    annotation,
                    viewModel.textAnnotationController.state.isShowKeyboard,
                    viewModel.textAnnotationController::showKeyboard,
                    viewModel.textAnnotationController::onTextChanged,
                    viewModel.textAnnotationController::onBoxChanged
                )
            }
        }

        val selectedDrawing = viewModel.drawingAnnotationController.state.selectedGA
        if (selectedDrawing != null) {
            GASelectionInteractor(
                pagePosition = viewModel.viewport.position,
                selectedDrawing = selectedDrawing,
                onTransformSelectedDrawing = viewModel.drawingAnnotationController::transformSelectedDrawing,
                onApplySelectedDrawing = viewModel.drawingAnnotationController::applyAndSave
            )
        }

        // (#20) if (gaState is ToolState.Select) {
            // (#20) SelectionLayer(
                // (#20) Modifier.fillMaxSize(),
                // (#20) viewModel.state.viewport.transform,
                // (#20) viewModel.pageActions.state.selectionRect,
                // (#20) viewModel.pageActions::select,
                // (#20) viewModel.pageActions::move,
                // (#20) viewModel.pageActions::apply
            // (#20) )
        // (#20) }

        // (#20) if (gaState is ToolState.Eraser) {
            // (#20) EraserLayer(
                // (#20) Modifier.fillMaxSize(),
                // (#20) viewModel.statisticsActions::onEraserMove
            // (#20) )
        // (#20) }

        var menuPage by remember { mutableStateOf(MenuPage.MAIN) }
        // Resetting whenever the selection is empty makes the next selection open the menu on its
        // main page instead of the page last shown.
        if (selectedWords.isEmpty()) {
            menuPage = MenuPage.MAIN
        }

        // The menu is positioned from the selection's centre, top and bottom in view coordinates.
        if (selectedWords.isNotEmpty()) {
            val mapper = viewModel.viewport.matrix
            val annotations = viewModel.annotationsController
            val boxes = selectedWords.flatMap { it.boxes }
            TextSelectionMenu(
                mapper.toScreenX((boxes.minOf { it.minX } + boxes.maxOf { it.maxX }) / 2),
                mapper.toScreenY(boxes.first().minY),
                mapper.toScreenY(boxes.last().maxY),
                menuPage,
                { menuPage = it },
                annotations.annotationsState.hasSelectedAnnotation,
                { type ->
                    annotations.setAnnotationType(type)
                    menuPage = MenuPage.MAIN
                },
                annotations::clearAnnotationLinkEdit,
                annotations::clearTextActionState,
                annotations::clearAnnotationTextEdit,
                annotations::clearAnnotationPdfEdit,
                annotations::clearAnnotationAudioEdit,
                annotations::clearAnnotationFolderEdit,
                {
                    // The text is copied before the selection is cleared.
                    copyText(context, selectedWords.joinWords())
                    viewModel.clearSelections()
                },
                {
                    annotations.shareAnnotation()
                    viewModel.clearSelections()
                },
                {
                    annotations.deleteAnnotation()
                    viewModel.clearSelections()
                }
            )
        }

        // (#20) if (showPageLabels) {
            // (#20) PageLabels(isOldPage.value, isNewPage.value)
        // (#20) }
    }

    // The flag is cleared during composition before the toast is shown, so each position error
    // shows the toast once, not on every recomposition.
    if (viewModel.annotationsController.annotationsState.overlappingError) {
        viewModel.annotationsController.clearAllEditState()
        context.toast(stringResource(R.string.annotations_position_error_message))
    }
}

@Composable
fun PDFPage(
    modifier: Modifier = Modifier,
    navController: NavController,
    pdfPageViewModel: PdfViewModel,
    readerViewModel: ReaderViewModel,
    gaState: ToolMode,
    searchResultsState: SearchResultsState,
    showAnnotations: Boolean,
    currentPage : Int,
    renderAnnotations: Boolean,
    onTap: () -> Unit,
    onPagerIsBusyChange : (Boolean) -> Unit,
    onSelectionIsActiveChange : (Boolean) -> Unit,
    onFloatingComponentShownChange : (Boolean) -> Unit,
    onScrollToPage : (index : Int) -> Unit,
    onAddImage : (String) -> Unit,
    onDrawingIsEmptyStateChanged : (Boolean) -> Unit,
    onDrawingLineAdded : (DrawingState) -> Unit
) {
    val viewModel = pdfPageViewModel
    // These are written on every recomposition so the view model always sees the current tool,
    // search results and whether annotations are drawn.
    viewModel.toolMode = gaState
    viewModel.searchResultsState = searchResultsState
    viewModel.annotationsVisible = renderAnnotations

    // (#20) // Runs only for a page that is not the current one, so a page scrolled away from drops its
    // (#20) // selection and gets scrolling back, which a zoom start turns off.
    // (#20) LaunchedEffect(currentPage) {
        // (#20) if (currentPage != viewModel.currentPage) {
            // (#20) with(viewModel) {
                // (#20) clearAnnotationSelection()
                // (#20) viewModel.state.scrollable = true
            // (#20) }
        // (#20) }
    // (#20) }

    // Only the current page reports whether its drawing is empty, so other composed pages cannot
    // overwrite the shared state.
    LaunchedEffect(currentPage, viewModel.inkController.drawing.pathEmpty) {
        if (currentPage == viewModel.pageIndex) {
            onDrawingIsEmptyStateChanged(viewModel.inkController.drawing.pathEmpty)
        }
    }

    // (#20) LaunchedEffect(gaState) {
        // (#20) // The popup survives only the Pan, Select and Brush tools; any other tool closes it.
        // (#20) if (gaState != ToolState.Pan && gaState != ToolState.Select && gaState !is ToolState.Brush) {
            // (#20) viewModel.popupStateHolder.dismiss()
        // (#20) }
        // (#20) // Switching to the text tool with no popup on the current page drops any pending text
        // (#20) // target and re-enables scrolling.
        // (#20) if (gaState is ToolState.Text && gaState.popupState == null && viewModel.currentPage == currentPage) {
            // (#20) if (viewModel.annotationsController.hasTextTarget()) {
                // (#20) viewModel.state.scrollable = true
                // (#20) viewModel.annotationsController.clearTextSelection()
            // (#20) }
        // (#20) }
        // (#20) // Leaving the select tool clears its selection, and leaving the eraser resets its erased
        // (#20) // items, so neither carries over to a later tool.
        // (#20) if (gaState !is ToolState.Select) {
            // (#20) viewModel.pageActions.clear()
        // (#20) }
        // (#20) if (gaState !is ToolState.Eraser) {
            // (#20) viewModel.statisticsActions.reset()
        // (#20) }
    // (#20) }

    // (#20) // A configuration change such as rotation resets the annotations controller, because its boxes
    // (#20) // were placed for the previous layout.
    // (#20) LaunchedEffect(LocalConfiguration.current) {
        // (#20) viewModel.annotationsController.reset()
    // (#20) }

    when (val annotationType = viewModel.toolState) {
        is ToolState.Loading -> LoadingIndicator(modifier)

        is ToolState.Ready -> {
            // (#20) val drawings by viewModel.drawingStore.drawings.collectState()
            // (#20) val annotations by viewModel.annotationActions.annotations.collectState()

            MainContent(
                modifier,
                navController,
                annotationType,
                viewModel,
                readerViewModel,
                gaState,
                showAnnotations,
                onTap,
                onSelectionIsActiveChange,
                onPagerIsBusyChange,
                {},
                onDrawingLineAdded,
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList()
            )

            // The pending image is handed off and then cleared, so this effect does nothing when
            // it fires again with a null value.
            LaunchedEffect(viewModel.annotationsController.annotationsState.addImageAnnotation) {
                viewModel.annotationsController.annotationsState.addImageAnnotation?.let {
                    onAddImage(it.uuid)
                    viewModel.annotationsController.clearEditFlags()
                }
            }

            // The note dialog takes no blank note.
            viewModel.annotationsController.annotationsState.addNoteAnnotation?.let {
                TextInputDialog(
                    R.string.annotations_note_add,
                    onConfirm = viewModel.annotationsController::addNote,
                    onDismiss = viewModel.annotationsController::clearLinkState
                )
            }

            viewModel.annotationsController.annotationsState.addAudioAnnotation?.let {
                RecordAudioDialog(
                    onSave = viewModel.annotationsController::saveAudio,
                    onDismiss = viewModel.annotationsController::clearAnnotationSelection
                )
            }

            viewModel.annotationsController.annotationsState.addLinkAnnotation?.let {
                TextInputDialog(
                    R.string.popup_title_weblink_add,
                    onConfirm = { link ->
                        viewModel.annotationsController.addLink(link.trim().toUri())
                    },
                    onDismiss = viewModel.annotationsController::clearNoteState
                )
            }

            val annotations = viewModel.annotationsController
            annotations.annotationsState.addToFolderAnnotation?.let { annotation ->
                val folders by annotations.getFolders().collectState()
                FolderPickerDialog(
                    stringResource(R.string.popup_title_annotation_folders_picker),
                    folders,
                    annotation.folderIds,
                    { it.id },
                    { it.name ?: stringResource(R.string.annotations_default_folder_name) },
                    actions = {
                        TextButton(onClick = { annotations.enableAnnotationEditing() }) {
                            Text(stringResource(R.string.annotations_folders_create_title))
                        }
                    },
                    multiSelect = false,
                    onDismiss = annotations::clearAudioState,
                    onConfirm = { foldersIds ->
                        annotations.setupAnnotationFolders(annotation, foldersIds)
                    }
                )
            }

            if (annotations.annotationsState.displayAnnotationFolderCreationDialog) {
                TextInputDialog(
                    R.string.annotations_folders_create_title,
                    onConfirm = { title ->
                        annotations.resetEditState()
                        annotations.addAnnotationFolder(title)
                    },
                    onDismiss = {
                        annotations.resetEditState()
                    }
                )
            }
                // (#20) )
            // (#20) }

            // GetContent yields null when the user backs out without choosing, which cancels the
            // pending PDF instead of leaving it set.
            val pdfLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                if (uri == null) {
                    viewModel.annotationsController.clearFolderState()
                } else {
                    viewModel.annotationsController.addPdf(uri)
                }
            }

            // The picker opens each time a pending PDF appears and is limited to the
            // "application/pdf" MIME type.
            LaunchedEffect(viewModel.annotationsController.annotationsState.addPdfAnnotation) {
                if (viewModel.annotationsController.annotationsState.addPdfAnnotation != null) {
                    pdfLauncher.launch("application/pdf")
                }
            }

            LaunchedEffect(gaState) {
                // Leaving the draw tool saves lines that are still unsaved; with no lines nothing
                // is saved.
                if (gaState !is ToolMode.BrushMode && !viewModel.inkController.drawing.pathEmpty) {
                    viewModel.inkController.save()
                }
                // Leaving the text tool dismisses the text annotation editor.
                if (gaState !is ToolMode.TextMode) {
                    viewModel.textAnnotationController.dismiss()
                }
                // Leaving the selection of a drawing ends it.
                if (gaState !is ToolMode.DrawingSelectionMode) {
                    viewModel.drawingAnnotationController.cancelDrawing()
                }
            }

            // A saved text opened again on the page puts the reader into the text tool with it.
            val writtenText = viewModel.textAnnotationController.state.gaText
            LaunchedEffect(writtenText?.uuid) {
                if (writtenText != null && readerViewModel.pageActions.mode !is ToolMode.TextMode) {
                    readerViewModel.pageActions.setMode(ToolMode.TextMode(writtenText))
                }
            }

            // A drawing selected on the page puts the reader into its selection mode; a selection
            // ended by a tap on the current page returns to the graphic-annotation mode.
            val selectedDrawing = viewModel.drawingAnnotationController.state.selectedGA
            LaunchedEffect(selectedDrawing?.uuid) {
                if (selectedDrawing != null) {
                    readerViewModel.pageActions.setMode(ToolMode.DrawingSelectionMode(selectedDrawing))
                } else if (currentPage == viewModel.pageIndex && readerViewModel.pageActions.mode is ToolMode.DrawingSelectionMode) {
                    readerViewModel.pageActions.setMode(ToolMode.GraphicAnnotationMode)
                }
            }

            val context = LocalContext.current
            LaunchedEffect(annotationType.event) {
                when (val event = annotationType.event) {
                    is PageEvent.ScrollToPage -> onScrollToPage(event.page)
                    is PageEvent.OpenUrl -> openUrl(context, event.url)
                    is PageEvent.PlayAudio -> readerViewModel.audioPlayer.play(annotationType.event.audio)
                    // (#20) is PageEvent.OpenDocument -> navController.navigate(Screen.document(annotationType.event.documentId))
                    // (#20) is PageEvent.OpenChapter -> navController.navigate(Screen.chapter(annotationType.event.chapterId))
                    // (#20) PageEvent.ShowMenu -> readerViewModel.menu.open()
                    else -> {}
                }
                // The event is consumed after dispatch whatever its type, so it is not handled
                // again on the next composition.
                viewModel.clearEvent()
            }

            // (#20) // The dialog reports true on confirm and false on dismiss.
            // (#20) if (annotationType.showConfirmDialog) {
                // (#20) ConfirmDialog(
                    // (#20) { viewModel.onConfirmDialog(true) },
                    // (#20) { viewModel.onConfirmDialog(false) }
                // (#20) )
            // (#20) }

            val error = viewModel.annotationsController.annotationsState.interactionError
            if (error != null) {
                // The dialog stays until dismissed, which clears the error.
                MessageDialog(
                    errorMessage(error),
                    onDismiss = { viewModel.annotationsController.clearDrawState() }
                )
            }
        }

        else -> {}
    }
}
