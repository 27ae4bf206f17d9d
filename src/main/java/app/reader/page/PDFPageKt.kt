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
import app.reader.page.ToolState
import app.reader.overlay.DrawingLayer
import app.reader.overlay.DrawingTransformLayer
import app.reader.overlay.EraserLayer
import app.reader.overlay.MenuPage
import app.reader.overlay.PdfViewer
import app.reader.overlay.PdfViewerListener
import app.reader.overlay.SelectionLayer
import app.reader.overlay.TextBoxLayer
import app.reader.overlay.TextSelectionLayer
import app.reader.overlay.TextSelectionMenu
import app.reader.popup.AddNoteDialog
import dialogs.ConfirmDialog
import app.reader.popup.RecordAudioDialog
import app.reader.popup.TextInputPopup
import app.ui.components.Badge
import components.LoadingIndicator
import app.ui.components.ResourceIconButton
import dialogs.MessageDialog
import app.ui.input.TextInputDialog
import app.ui.picker.FolderPickerDialog
import app.util.centerX
import app.util.joinedText
import de.peltetro.lookup.Screen
import de.peltetro.lookup.ui.reader.ReaderViewModel
import de.peltetro.lookup.ui.util.collectState
import de.peltetro.lookup.ui.util.copyToClipboard
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.lookup.ui.util.showToast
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

@Composable
private fun NewPageLabel() {
    val color = colorResource(R.color.page_indicator_bg_new)
    Badge(
        text = stringResource(R.string.page_version_status_new),
        containerColor = color,
        contentColor = color,
        textColor = colorResource(R.color.page_indicator_text)
    )
}

@Composable
private fun OldPageLabel() {
    val color = colorResource(R.color.page_indicator_bg_old)
    Badge(
        text = stringResource(R.string.page_version_status_old),
        containerColor = color,
        contentColor = color,
        textColor = colorResource(R.color.page_indicator_text)
    )
}

@Composable
private fun BoxScope.PageLabels(
    showOldIndicator: Boolean,
    showNewIndicator: Boolean
) {
    val padding = dimensionResource(R.dimen.space_x4)

    Row(
        modifier = Modifier.padding(padding).align(Alignment.TopStart),
    ) {
        when {
            // The new label takes precedence, so a page flagged both new and old shows only the
            // new label.
            showNewIndicator -> {
                NewPageLabel()
                Spacer(Modifier.size(dimensionResource(R.dimen.space_x1)))
            }

            showOldIndicator -> {
                OldPageLabel()
            }
        }
    }
}

@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun MainContent(
    modifier: Modifier,
    navController: NavController,
    pageState: PageContentState.Loaded,
    viewModel: PdfViewModel,
    readerViewModel: ReaderViewModel,
    gaState: ToolState,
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
    val drawSettings by viewModel.drawingController.drawSettings.collectState()

    // This also runs on first composition, so the controller starts with the current settings.
    LaunchedEffect(drawSettings) {
        viewModel.drawingController.applyDrawSettings(drawSettings)
    }

    Box(modifier = modifier) {
        // Becomes true shortly after a touch goes down, which hides the selection menu while the page is touched
        var isPressed by remember { mutableStateOf(false) }
        var isScrollInProgress by remember { mutableStateOf(false) }
        val selectedLines = viewModel.textSelection.state.selectedLines
        val isOldPage = viewModel.isOldPage.collectState()
        val isNewPage = viewModel.isNewPage.collectState()

        PdfViewer(
            modifier = Modifier
                .fillMaxSize()
                .motionEventSpy {
                    when (it.action) {
                        // The 100 ms delay means a touch released sooner never sets isPressed,
                        // because up or cancel removes the posted callback first, so a quick tap
                        // does not make the selection menu flicker.
                        MotionEvent.ACTION_DOWN -> handler.postDelayed({ isPressed = true }, 100L)
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                            // The handler is shared at file level, so this drops every pending
                            // callback on it, including a pending press posted by another page
                            // using the same handler.
                            handler.removeCallbacksAndMessages(null)
                            isPressed = false
                        }
                    }
                },
            pdfBytes = pageState.page.pdfBytes,
            listener = PdfViewerListener(
                onZoomChanged = viewModel.state::setZoom,
                onScrollChanged = viewModel.state::setScrollPosition,
                onSizeChanged = viewModel.state::setSizePixels,
                scrollEnabled = viewModel.state.viewport.scrollEnabled,
                onTap = { x, y ->
                    val handled = viewModel.handleTap(x, y)
                    if (!handled) {
                        // The page's onTap runs only when the view model did not handle the tap;
                        // the result is returned to the viewer.
                        onTap()
                    }
                    handled
                },
                onLongPress = { x, y ->
                    if (viewModel.canSelectText()) {
                        // Selection is reported as in progress before the first character is
                        // selected, and reported finished before finishSelection.
                        onTextSelectionInProgress(true)
                        viewModel.selectTextAt(x, y)
                    }
                },
                onDrag = { x, y ->
                    if (viewModel.canSelectText()) {
                        viewModel.selectTextAt(x, y)
                    }
                },
                onLongPressEnd = { _, _ ->
                    if (viewModel.canSelectText()) {
                        onTextSelectionInProgress(false)
                        viewModel.textSelection.finishSelection()
                    }
                },
                onScrollable = onScrollable,
                onScrollInProgress = { inProgress ->
                    onScrollInProgress(inProgress)
                    isScrollInProgress = inProgress
                },
                onZoomStarted = {
                    viewModel.state.scrollable = false
                }
            ),
            customDrawer = viewModel::buildCustomDrawer,
            darkBackground = viewModel.isDarkMode,
            invertColors = viewModel.isDarkMode
        )

        TextSelectionLayer(
            Modifier.fillMaxSize().clipToBounds(),
            pageState.page.textLines,
            selectedLines,
            viewModel.state.viewport.transform,
            onTextSelectionInProgress,
            viewModel::onTextSelected,
            viewModel.textSelection.state.leftCarriage,
            viewModel.textSelection.state.rightCarriage,
            viewModel.textSelection.state.carriagesVisible,
            viewModel.textSelection::setLeftCarriageOffset,
            viewModel.textSelection::setRightCarriageOffset
        )

        if (gaState is ToolState.Draw) {
            DrawingLayer(
                Modifier.fillMaxSize(),
                viewModel.state.viewport.transform
            ) { operation, finished ->
                viewModel.drawingController.onDrawOperation(operation, finished)
                if (finished) {
                    onDrawingLineAdded(viewModel.drawingController.drawing)
                }
            }
        }

        if (gaState is ToolState.Text) {
            viewModel.annotationsController.state.textAnnotation?.let { annotation ->
                TextBoxLayer(
                    Modifier.fillMaxSize(),
                    viewModel.state.viewport.transform,
                    annotation,
                    viewModel.annotationsController.state.editMode,
                    viewModel.annotationsController::showKeyboard,
                    viewModel.annotationsController::onTextChanged,
                    viewModel.annotationsController::onBoxChanged
                )
            }
        }

        val selectedDrawing = viewModel.popupStateHolder.state.selectedDrawing
        if (selectedDrawing != null) {
            DrawingTransformLayer(
                transform = viewModel.state.viewport.transform,
                drawing = selectedDrawing,
                onTransform = viewModel.popupStateHolder::transformSelectedDrawing,
                onApply = viewModel.popupStateHolder::applyAndSave
            )
        }

        if (gaState is ToolState.Select) {
            SelectionLayer(
                Modifier.fillMaxSize(),
                viewModel.state.viewport.transform,
                viewModel.pageActions.state.selectionRect,
                viewModel.pageActions::select,
                viewModel.pageActions::move,
                viewModel.pageActions::apply
            )
        }

        if (gaState is ToolState.Eraser) {
            EraserLayer(
                Modifier.fillMaxSize(),
                viewModel.statisticsActions::onEraserMove
            )
        }

        var menuPage by remember { mutableStateOf(MenuPage.MAIN) }
        // Resetting whenever the selection is empty makes the next selection open the menu on its
        // main page instead of the page last shown.
        if (selectedLines.isEmpty()) {
            menuPage = MenuPage.MAIN
        }

        // The menu is positioned from the selection's centre, top and bottom in view coordinates
        // and is hidden while the page is pressed or scrolling.
        if (selectedLines.isNotEmpty() && !isPressed && !isScrollInProgress) {
            val coordinates = viewModel.state.coordinates
            TextSelectionMenu(
                coordinates.toViewX(selectedLines.centerX()),
                coordinates.toViewY(selectedLines.first().boxes.first().top),
                coordinates.toViewY(selectedLines.last().boxes.last().bottom),
                menuPage,
                { menuPage = it },
                viewModel.annotationActions.state.selectedAnnotation?.isTextMarkup ?: true,
                viewModel.annotationActions.state.hasHighlight,
                viewModel.annotationActions.state.hasUnderline,
                { type ->
                    viewModel.annotationActions.onTypeClick(type)
                },
                viewModel.annotationActions::onAddNoteClick,
                viewModel.annotationActions.state.hasImage,
                viewModel.annotationActions::onAddImageClick,
                viewModel.annotationActions.state.hasAudio,
                {
                    // Playback is stopped before recording begins.
                    readerViewModel.audioPlayer.stop()
                    viewModel.annotationActions.onRecordAudioClick()
                },
                viewModel.annotationActions.state.hasLink,
                viewModel.annotationActions::onAddLinkClick,
                viewModel.annotationActions.state.hasPdf,
                viewModel.annotationActions::onAddPdfClick,
                viewModel.annotationActions.state.canOpenPdf,
                {
                    // Navigation happens only when the selected annotation has content; otherwise
                    // nothing happens and the selection stays.
                    viewModel.annotationActions.state.selectedAnnotation?.content?.let { path ->
                        viewModel.clearAnnotationSelection()
                        navController.navigate(
                            Screen.attachment(viewModel.book.id, viewModel.edition.id, path)
                        )
                    }
                },
                viewModel.annotationActions::onAddToFolderClick,
                {
                    // The query is built from the selected lines before the selection is cleared.
                    navController.navigate(
                        Screen.search(
                            viewModel.book.id,
                            viewModel.edition.id,
                            viewModel.currentPage,
                            query = selectedLines.joinedText()
                        )
                    )
                    viewModel.clearAnnotationSelection()
                },
                {
                    // The text is copied before the selection is cleared.
                    copyText(context, selectedLines.joinedText())
                    viewModel.clearAnnotationSelection()
                },
                {
                    viewModel.annotationActions.onShareClick()
                    viewModel.clearAnnotationSelection()
                },
                {
                    viewModel.annotationActions.onDefineClick()
                    viewModel.clearAnnotationSelection()
                }
            )
        }

        if (showPageLabels) {
            PageLabels(isOldPage.value, isNewPage.value)
        }
    }

    // The flag is cleared during composition before the toast is shown, so each position error
    // shows the toast once, not on every recomposition.
    if (viewModel.annotationActions.state.positionError) {
        viewModel.annotationActions.clearPositionError()
        showToast(context, stringResource(R.string.annotations_position_error_message))
    }
}

@Composable
fun PDFPage(
    modifier: Modifier = Modifier,
    navController: NavController,
    viewModel: PdfViewModel,
    readerViewModel: ReaderViewModel,
    gaState: ToolState,
    searchResultsState: SearchResultsState,
    drawingIsEmpty : Boolean,
    currentPage : Int,
    textSelectionInProgress: Boolean,
    onTap: () -> Unit,
    onScrollable : (Boolean) -> Unit,
    onScrollInProgress : (Boolean) -> Unit,
    onTextSelectionInProgress : (Boolean) -> Unit,
    onScrollToPage : (index : Int) -> Unit,
    onAddImage : (String?) -> Unit,
    onDrawingIsEmptyStateChanged : (Boolean) -> Unit,
    onDrawingLineAdded : (DrawingState) -> Unit
) {
    // These are written on every recomposition so the view model always sees the current tool,
    // search results and selection flag.
    viewModel.gaState = gaState
    viewModel.searchResultsState = searchResultsState
    viewModel.textSelectionInProgress = textSelectionInProgress

    // Runs only for a page that is not the current one, so a page scrolled away from drops its
    // selection and gets scrolling back, which a zoom start turns off.
    LaunchedEffect(currentPage) {
        if (currentPage != viewModel.currentPage) {
            with(viewModel) {
                clearAnnotationSelection()
                viewModel.state.scrollable = true
            }
        }
    }

    // Only the current page reports whether its drawing is empty, so other composed pages cannot
    // overwrite the shared state.
    LaunchedEffect(currentPage, viewModel.drawingController.drawing.isEmpty) {
        if (currentPage == viewModel.currentPage) {
            onDrawingIsEmptyStateChanged(viewModel.drawingController.drawing.isEmpty)
        }
    }

    LaunchedEffect(gaState) {
        // The popup survives only the Pan, Select and Brush tools; any other tool closes it.
        if (gaState != ToolState.Pan && gaState != ToolState.Select && gaState !is ToolState.Brush) {
            viewModel.popupStateHolder.dismiss()
        }
        // Switching to the text tool with no popup on the current page drops any pending text
        // target and re-enables scrolling.
        if (gaState is ToolState.Text && gaState.popupState == null && viewModel.currentPage == currentPage) {
            if (viewModel.annotationsController.hasTextTarget()) {
                viewModel.state.scrollable = true
                viewModel.annotationsController.clearTextSelection()
            }
        }
        // Leaving the select tool clears its selection, and leaving the eraser resets its erased
        // items, so neither carries over to a later tool.
        if (gaState !is ToolState.Select) {
            viewModel.pageActions.clear()
        }
        if (gaState !is ToolState.Eraser) {
            viewModel.statisticsActions.reset()
        }
    }

    // A configuration change such as rotation resets the annotations controller, because its boxes
    // were placed for the previous layout.
    LaunchedEffect(LocalConfiguration.current) {
        viewModel.annotationsController.reset()
    }

    when (val annotationType = viewModel.annotationType) {
        is PageContentState.Loading -> LoadingIndicator(modifier)

        is PageContentState.Loaded -> {
            val drawings by viewModel.drawingStore.drawings.collectState()
            val annotations by viewModel.annotationActions.annotations.collectState()

            MainContent(
                modifier,
                navController,
                annotationType,
                viewModel,
                readerViewModel,
                gaState,
                drawingIsEmpty,
                onTap,
                onTextSelectionInProgress,
                onScrollable,
                onScrollInProgress,
                onDrawingLineAdded,
                annotations,
                drawings,
                viewModel.pageActions.state.selectedItems,
                viewModel.statisticsActions.state.erasedItems
            )

            // The pending image is handed off and then cleared, so this effect does nothing when
            // it fires again with a null value.
            LaunchedEffect(viewModel.annotationActions.state.pendingImage) {
                viewModel.annotationActions.state.pendingImage?.let {
                    onAddImage(it.content)
                    viewModel.annotationActions.clearPendingImage()
                }
            }

            viewModel.annotationActions.state.pendingNote?.let {
                AddNoteDialog(
                    onSave = viewModel.annotationActions::addNote,
                    onDismiss = viewModel.annotationActions::cancelAddNote
                )
            }

            viewModel.annotationActions.state.pendingAudio?.let {
                RecordAudioDialog(
                    onSave = viewModel.annotationActions::saveAudio,
                    onDismiss = viewModel.annotationActions::cancelRecordAudio
                )
            }

            viewModel.annotationActions.state.pendingLink?.let {
                TextInputPopup(
                    R.string.popup_title_weblink_add,
                    onConfirm = { link ->
                        viewModel.annotationActions.addLink(link.trim().toUri())
                    },
                    onDismiss = viewModel.annotationActions::cancelAddLink
                )
            }

            viewModel.annotationActions.state.folderPickerAnnotation?.let { annotation ->
                val folders by viewModel.annotationActions.folders.collectState()
                FolderPickerDialog(
                    stringResource(R.string.popup_title_annotation_folders_picker),
                    folders,
                    annotation.folderIds,
                    { it.id },
                    { it.name ?: stringResource(R.string.annotations_default_folder_name) },
                    actions = {
                        ResourceIconButton(
                            R.drawable.ic_folder_new,
                            onClick = { viewModel.annotationActions.onCreateFolderClick() }
                        )
                    },
                    multiSelect = false,
                    onConfirm = { foldersIds ->
                        viewModel.annotationActions.closeFolderPicker()
                        viewModel.annotationActions.setFolders(annotation, foldersIds)
                    }
                )
            }

            if (viewModel.annotationActions.state.showCreateFolderDialog) {
                TextInputDialog(
                    R.string.annotations_folders_create_title,
                    onConfirm = { title ->
                        viewModel.annotationActions.hideCreateFolderDialog()
                        viewModel.annotationActions.createFolder(title)
                    },
                    onDismiss = {
                        viewModel.annotationActions.hideCreateFolderDialog()
                    }
                )
            }

            // GetContent yields null when the user backs out without choosing, which cancels the
            // pending PDF instead of leaving it set.
            val pdfLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
                if (uri == null) {
                    viewModel.annotationActions.cancelAddPdf()
                } else {
                    viewModel.annotationActions.addPdf(uri)
                }
            }

            // The picker opens each time a pending PDF appears and is limited to the
            // "application/pdf" MIME type.
            LaunchedEffect(viewModel.annotationActions.state.pendingPdf) {
                if (viewModel.annotationActions.state.pendingPdf != null) {
                    pdfLauncher.launch("application/pdf")
                }
            }

            LaunchedEffect(gaState) {
                // Leaving the draw tool saves lines that are still unsaved; with no lines nothing
                // is saved.
                if (gaState !is ToolState.Draw && viewModel.drawingController.drawing.current.lines.isNotEmpty()) {
                    viewModel.drawingController.save()
                }
                // Leaving the text tool dismisses the text annotation editor.
                if (gaState !is ToolState.Text) {
                    viewModel.annotationsController.dismiss()
                }
            }

            val context = LocalContext.current
            LaunchedEffect(annotationType.event) {
                when (annotationType.event) {
                    is PageEvent.ScrollToPage -> onScrollToPage(annotationType.event.page)
                    is PageEvent.OpenUrl -> openUrl(context, annotationType.event.url)
                    is PageEvent.PlayAudio -> readerViewModel.audioPlayer.play(annotationType.event.audio)
                    is PageEvent.OpenDocument -> navController.navigate(Screen.document(annotationType.event.documentId))
                    is PageEvent.OpenChapter -> navController.navigate(Screen.chapter(annotationType.event.chapterId))
                    PageEvent.ShowMenu -> readerViewModel.menu.open()
                }
                // The event is consumed after dispatch whatever its type, so it is not handled
                // again on the next composition.
                viewModel.consumeEvent()
            }

            // The dialog reports true on confirm and false on dismiss.
            if (annotationType.showConfirmDialog) {
                ConfirmDialog(
                    { viewModel.onConfirmDialog(true) },
                    { viewModel.onConfirmDialog(false) }
                )
            }

            val error = viewModel.annotationActions.state.error
            if (error != null) {
                // The dialog stays until dismissed, which clears the error.
                MessageDialog(
                    errorMessage(error),
                    onDismiss = { viewModel.annotationActions.dismissError() }
                )
            }
        }

        else -> {}
    }
}
