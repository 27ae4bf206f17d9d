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
// import app.reader.page.ToolState
import app.reader.overlay.DrawingLayer
// import app.reader.overlay.DrawingTransformLayer
// import app.reader.overlay.EraserLayer
import app.reader.overlay.MenuPage
// import app.reader.overlay.PdfViewer
// import app.reader.overlay.PdfViewerListener
// import app.reader.overlay.SelectionLayer
import app.reader.overlay.TextBoxLayer
import pdf.widget.TextSelectionInteractor
import app.reader.overlay.TextSelectionMenu
// import app.reader.popup.AddNoteDialog
import dialogs.ConfirmDialog
import app.reader.popup.RecordAudioDialog
// import app.reader.popup.TextInputPopup
// import app.ui.components.Badge
import components.LoadingIndicator
// import app.ui.components.ResourceIconButton
import dialogs.MessageDialog
import app.ui.input.TextInputDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import de.peltetro.lookup.ui.util.collectState
import app.ui.picker.FolderPickerDialog
// import app.util.centerX
// import app.util.joinedText
// import de.peltetro.lookup.Screen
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

// @Composable
// private fun NewPageLabel() {
    // val color = colorResource(R.color.page_indicator_bg_new)
    // Badge(
        // text = stringResource(R.string.page_version_status_new),
        // containerColor = color,
        // contentColor = color,
        // textColor = colorResource(R.color.page_indicator_text)
    // )
// }

// @Composable
// private fun OldPageLabel() {
    // val color = colorResource(R.color.page_indicator_bg_old)
    // Badge(
        // text = stringResource(R.string.page_version_status_old),
        // containerColor = color,
        // contentColor = color,
        // textColor = colorResource(R.color.page_indicator_text)
    // )
// }

// @Composable
// private fun BoxScope.PageLabels(
    // showOldIndicator: Boolean,
    // showNewIndicator: Boolean
// ) {
    // val padding = dimensionResource(R.dimen.space_x4)

    // Row(
        // modifier = Modifier.padding(padding).align(Alignment.TopStart),
    // ) {
        // when {
            // // The new label takes precedence, so a page flagged both new and old shows only the
            // // new label.
            // showNewIndicator -> {
                // NewPageLabel()
                // Spacer(Modifier.size(dimensionResource(R.dimen.space_x1)))
            // }

            // showOldIndicator -> {
                // OldPageLabel()
            // }
        // }
    // }
// }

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
        // // Becomes true shortly after a touch goes down, which hides the selection menu while the page is touched
        // var isPressed by remember { mutableStateOf(false) }
        // var isScrollInProgress by remember { mutableStateOf(false) }
        // val selectedLines = viewModel.textSelection.state.selectedLines
        // val isOldPage = viewModel.isOldPage.collectState()
        // val isNewPage = viewModel.isNewPage.collectState()

        // PdfViewer(
            // modifier = Modifier
                // .fillMaxSize()
                // .motionEventSpy {
                    // when (it.action) {
                        // // The 100 ms delay means a touch released sooner never sets isPressed,
                        // // because up or cancel removes the posted callback first, so a quick tap
                        // // does not make the selection menu flicker.
                        // MotionEvent.ACTION_DOWN -> handler.postDelayed({ isPressed = true }, 100L)
                        // MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            // // The handler is shared at file level, so this drops every pending
                            // // callback on it, including a pending press posted by another page
                            // // using the same handler.
                            // handler.removeCallbacksAndMessages(null)
                            // isPressed = false
                        // }
                    // }
                // },
            // pdfBytes = pageState.page.pdfBytes,
            // listener = PdfViewerListener(
                // onZoomChanged = viewModel.state::setZoom,
                // onScrollChanged = viewModel.state::setScrollPosition,
                // onSizeChanged = viewModel.state::setSizePixels,
                // scrollEnabled = viewModel.state.viewport.scrollEnabled,
                // onTap = { x, y ->
                    // val handled = viewModel.handleTap(x, y)
                    // if (!handled) {
                        // // The page's onTap runs only when the view model did not handle the tap;
                        // // the result is returned to the viewer.
                        // onTap()
                    // }
                    // handled
                // },
                // onLongPress = { x, y ->
                    // if (viewModel.canSelectText()) {
                        // // Selection is reported as in progress before the first character is
                        // // selected, and reported finished before finishSelection.
                        // onTextSelectionInProgress(true)
                        // viewModel.selectTextAt(x, y)
                    // }
                // },
                // onDrag = { x, y ->
                    // if (viewModel.canSelectText()) {
                        // viewModel.selectTextAt(x, y)
                    // }
                // },
                // onLongPressEnd = { _, _ ->
                    // if (viewModel.canSelectText()) {
                        // onTextSelectionInProgress(false)
                        // viewModel.textSelection.finishSelection()
                    // }
                // },
                // onScrollable = onScrollable,
                // onScrollInProgress = { inProgress ->
                    // onScrollInProgress(inProgress)
                    // isScrollInProgress = inProgress
                // },
                // onZoomStarted = {
                    // viewModel.state.scrollable = false
                // }
            // ),
            // customDrawer = viewModel::buildCustomDrawer,
            // darkBackground = viewModel.isDarkMode,
            // invertColors = viewModel.isDarkMode
        // )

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

        // if (gaState is ToolState.Select) {
            // SelectionLayer(
                // Modifier.fillMaxSize(),
                // viewModel.state.viewport.transform,
                // viewModel.pageActions.state.selectionRect,
                // viewModel.pageActions::select,
                // viewModel.pageActions::move,
                // viewModel.pageActions::apply
            // )
        // }

        // if (gaState is ToolState.Eraser) {
            // EraserLayer(
                // Modifier.fillMaxSize(),
                // viewModel.statisticsActions::onEraserMove
            // )
        // }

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

        // if (showPageLabels) {
            // PageLabels(isOldPage.value, isNewPage.value)
        // }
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

    // // Runs only for a page that is not the current one, so a page scrolled away from drops its
    // // selection and gets scrolling back, which a zoom start turns off.
    // LaunchedEffect(currentPage) {
        // if (currentPage != viewModel.currentPage) {
            // with(viewModel) {
                // clearAnnotationSelection()
                // viewModel.state.scrollable = true
            // }
        // }
    // }

    // Only the current page reports whether its drawing is empty, so other composed pages cannot
    // overwrite the shared state.
    LaunchedEffect(currentPage, viewModel.inkController.drawing.pathEmpty) {
        if (currentPage == viewModel.pageIndex) {
            onDrawingIsEmptyStateChanged(viewModel.inkController.drawing.pathEmpty)
        }
    }

    // LaunchedEffect(gaState) {
        // // The popup survives only the Pan, Select and Brush tools; any other tool closes it.
        // if (gaState != ToolState.Pan && gaState != ToolState.Select && gaState !is ToolState.Brush) {
            // viewModel.popupStateHolder.dismiss()
        // }
        // // Switching to the text tool with no popup on the current page drops any pending text
        // // target and re-enables scrolling.
        // if (gaState is ToolState.Text && gaState.popupState == null && viewModel.currentPage == currentPage) {
            // if (viewModel.annotationsController.hasTextTarget()) {
                // viewModel.state.scrollable = true
                // viewModel.annotationsController.clearTextSelection()
            // }
        // }
        // // Leaving the select tool clears its selection, and leaving the eraser resets its erased
        // // items, so neither carries over to a later tool.
        // if (gaState !is ToolState.Select) {
            // viewModel.pageActions.clear()
        // }
        // if (gaState !is ToolState.Eraser) {
            // viewModel.statisticsActions.reset()
        // }
    // }

    // // A configuration change such as rotation resets the annotations controller, because its boxes
    // // were placed for the previous layout.
    // LaunchedEffect(LocalConfiguration.current) {
        // viewModel.annotationsController.reset()
    // }

    when (val annotationType = viewModel.toolState) {
        is ToolState.Loading -> LoadingIndicator(modifier)

        is ToolState.Ready -> {
            // val drawings by viewModel.drawingStore.drawings.collectState()
            // val annotations by viewModel.annotationActions.annotations.collectState()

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
                // )
            // }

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
                    // is PageEvent.OpenDocument -> navController.navigate(Screen.document(annotationType.event.documentId))
                    // is PageEvent.OpenChapter -> navController.navigate(Screen.chapter(annotationType.event.chapterId))
                    // PageEvent.ShowMenu -> readerViewModel.menu.open()
                    else -> {}
                }
                // The event is consumed after dispatch whatever its type, so it is not handled
                // again on the next composition.
                viewModel.clearEvent()
            }

            // // The dialog reports true on confirm and false on dismiss.
            // if (annotationType.showConfirmDialog) {
                // ConfirmDialog(
                    // { viewModel.onConfirmDialog(true) },
                    // { viewModel.onConfirmDialog(false) }
                // )
            // }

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
