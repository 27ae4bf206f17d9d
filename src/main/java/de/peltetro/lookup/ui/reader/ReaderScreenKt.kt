package de.peltetro.lookup.ui.reader

import android.net.Uri

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController

import annotations.Annotation

import components.AppScaffold
import components.PageLabel
import components.toolbarBackground

import de.peltetro.lookup.Destination
import de.peltetro.lookup.ui.util.OnDispose
import de.peltetro.lookup.ui.util.OnLifecycleEvent
import de.peltetro.lookup.ui.util.collectFlowAsState
import de.peltetro.lookup.ui.util.collectState
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.lookup.ui.util.indicatorBackground
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.physician.R

import dialogs.ConfirmDialog
import dialogs.ErrorDialog
import dialogs.InfoDialog

import errors.AppError

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import reading.AudioState
import reading.BookmarkDialogState
import reading.BookmarkType
import reading.ConcurrentReading
import reading.SelectionState
import app.reader.annotation.ToolMode
import reading.bookmarkIcon

import readerui.AnnotationToolbar
import readerui.AudioPlayerBar
import readerui.BookmarkNoteDialog
import components.LoadingIndicator
import readerui.PagePickerDialog
import readerui.ReaderInfoDialog
import readerui.ReaderSheetLayout
import readerui.ReaderToolbar
import readerui.ReaderTopBar
import readerui.SelectionToolbar

import viewer.ViewerState

@OptIn(ExperimentalMaterialApi::class, ExperimentalComposeUiApi::class)
@Composable
fun ReaderScreen(
    modifier: Modifier = Modifier,
    model: ReaderViewModel = hiltViewModel(),
    navController: NavController,
) {
    // Any state other than Success renders only an empty Box, so none of the sheet, dialogs or
    // lifecycle hooks below exist until loading succeeds.
    val successState = if (model.state is ReaderState.Success) model.state as ReaderState.Success else null
    val headerVisibility = remember { MutableTransitionState(true) }
    val scope = rememberCoroutineScope()
    // Saveable so a requested export name survives recreation while the system document picker is
    // open; the name is what ties the picker result back to an export.
    var pendingExportName by rememberSaveable { mutableStateOf<String?>(null) }
    // With half-expansion skipped, the sheet is either hidden or fully expanded, which is all the
    // visibility check below needs.
    val sheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden, skipHalfExpanded = true)
    // The back stack is popped before the model is closed; every close path (top bar, dialogs,
    // pages) goes through this one lambda.
    val onClose = {
        navController.popBackStack()
        model.close()
    }

    if (successState != null) {
        val selectionState = collectState(model.selection.state)
        ReaderSheetLayout(
            sheetState,
            onDocumentCreated = { uri: Uri ->
                val name = pendingExportName
                if (name != null) {
                    // Export runs only when a name is pending, and the name is cleared right
                    // after, so a repeated callback for the same document does not export twice.
                    model.export(name, uri)
                    pendingExportName = null
                }
            },
        ) {
            // Every touch event reaches the model first; whatever onTouchEvent returns decides
            // whether the event is consumed before the content sees it.
            AppScaffold(
                modifier.pointerInteropFilter { event -> model.onTouchEvent(event) },
                topBar = {
                    ReaderTopBar(headerVisibility, model, onClose, successState, selectionState.value)
                },
            ) { _ ->
                val mode by collectState(model.tools.mode)
                val listState = rememberLazyListState()
                // derivedStateOf limits recomposition to changes of the first visible index, not
                // every scroll offset. This index is the zero-based page used throughout.
                val page by remember { derivedStateOf { listState.firstVisibleItemIndex } }
                MainContent(
                    model,
                    successState.viewerState,
                    navController,
                    successState,
                    mode,
                    selectionState.value,
                    listState,
                    page,
                    { target -> scope.launch { listState.scrollToItem(target) } },
                    { name -> pendingExportName = name },
                    onClose,
                    headerVisibility,
                    scope,
                )
            }

            when (val dialog = model.bookmarks.dialog) {
                BookmarkDialogState.New -> BookmarkNoteDialog(
                    onSave = { text -> model.saveBookmark(text) },
                    onDismiss = { model.dismissBookmarkDialog() },
                )
                is BookmarkDialogState.Edit -> BookmarkNoteDialog(
                    dialog.text ?: "",
                    { text -> model.saveBookmark(text) },
                    { model.dismissBookmarkDialog() },
                )
                BookmarkDialogState.Hidden -> {}
                else -> {}
            }

            // Composed on every successful render, so the concurrent-reading start/stop hooks
            // follow this screen's lifecycle.
            val concurrentDialog by collectState(model.concurrentReading.dialog)
            ConcurrentReadingUi(
                concurrentDialog,
                onClose,
                model.concurrentReading::continueReading,
                model.concurrentReading::start,
                model.concurrentReading::stop,
            )

            // The export sheet opens once a file name is pending and forgets it once closed.
            LaunchedEffect(pendingExportName) {
                if (pendingExportName != null) {
                    sheetState.show()
                }
            }
            // Closing the sheet without choosing a file drops the pending name, so a later
            // callback cannot export under a stale name.
            LaunchedEffect(sheetState.isVisible) {
                if (!sheetState.isVisible) {
                    pendingExportName = null
                }
            }

            if (successState.showInfoDialog) {
                ReaderInfoDialog({ model.confirmInfoDialog() }, { model.dismissInfoDialog() })
            }
        }
    } else {
        Box(modifier)
    }
}

@Composable
private fun MainContent(
    model: ReaderViewModel,
    viewerState: ViewerState,
    navController: NavController,
    state: ReaderState.Success,
    mode: ToolMode,
    selection: SelectionState,
    listState: LazyListState,
    page: Int,
    onPageChange: (Int) -> Unit,
    onExportRequest: (String) -> Unit,
    onClose: () -> Unit,
    headerVisibility: MutableTransitionState<Boolean>,
    scope: CoroutineScope,
) {
    // Keeps the tool mode in line with the annotation selected in the viewer.
    LaunchedEffect(viewerState.selectedAnnotation) {
        val annotation = viewerState.selectedAnnotation
        if (annotation == null && mode is ToolMode.EditHighlight) {
            model.tools.setMode(ToolMode.Highlight)
        } else if (annotation is Annotation.Highlight) {
            if (mode is ToolMode.EditHighlight) {
                // copy keeps the rest of the edit mode's fields and swaps only the annotation.
                model.tools.setMode(mode.copy(annotation = annotation))
            } else {
                model.tools.setMode(ToolMode.EditHighlight(annotation))
            }
        } else if (annotation is Annotation.Note) {
            if (mode is ToolMode.EditNote) {
                model.tools.setMode(mode.copy(annotation = annotation))
            } else {
                model.tools.setMode(ToolMode.EditNote(annotation))
            }
        }
    }

    val linkTarget by collectState(model.linkTarget)
    val isLoading by collectState(model.isLoading)

    LaunchedEffect(linkTarget) {
        linkTarget?.let { target ->
            if (target.documentId == model.documentId && target.versionId == model.versionId) {
                onPageChange(target.page)
            } else {
                navController.navigate(Destination.readerRoute(target.documentId, target.versionId, target.page)) {
                    launchSingleTop = true
                }
            }
            // Reported as handled in both branches, so the same target is not acted on again.
            model.onLinkTargetHandled()
        }
    }

    Box {
        Column {
            var isScrollSynced by remember { mutableStateOf(true) }
            var isCompact by remember { mutableStateOf(true) }
            val bookmarkType = collectFlowAsState(model.bookmarks.type, context = null)
            var isMenuExpanded by remember { mutableStateOf(false) }
            var showPageNotAvailable by remember { mutableStateOf(false) }
            // Counts as reading only in the default tool with the header fully shown, meaning both
            // current and target state are true. The value is false while the header animates
            // towards hidden.
            val isReading = mode == ToolMode.Default && headerVisibility.currentState && headerVisibility.targetState

            Box(Modifier.weight(1f).clipToBounds()) {
                ReaderPages(
                    Modifier.fillMaxSize(),
                    navController,
                    model,
                    listState,
                    mode,
                    selection,
                    isScrollSynced,
                    page,
                    isReading,
                    { isScrollSynced = it },
                    onExportRequest,
                    onPageChange,
                    onClose,
                    { isCompact = it },
                    { model.history.push(it) },
                    { index ->
                        if (index >= 0 && index < state.pageCount) {
                            onPageChange(index)
                        } else {
                            showPageNotAvailable = true
                        }
                    },
                )

                // The indicator shows only for EMPTY or TEXT bookmarks and only while the header
                // is fully hidden. The membership check rules out null, so the cast holds.
                if (bookmarkType.value in listOf(BookmarkType.EMPTY, BookmarkType.TEXT) &&
                    !headerVisibility.currentState && !headerVisibility.targetState
                ) {
                    BookmarkIndicator(bookmarkType.value as BookmarkType)
                }

                // The page label appears only in the default tool, with the header settled in its
                // shown state and no active text selection.
                if (mode == ToolMode.Default && headerVisibility.isIdle && headerVisibility.currentState && !selection.isActive) {
                    PageNavigationLabel(
                        page,
                        state.pageCount,
                        { index ->
                            if (page != index) {
                                onPageChange(index)
                                scope.launch { listState.scrollToItem(page) }
                                isScrollSynced = true
                            }
                        },
                        !state.document.isPreview,
                    )
                }

                if (isLoading) {
                    LoadingIndicator(
                        Modifier.align(Alignment.BottomStart).padding(spacing(3), spacing(1)),
                        { model.cancelLoading() },
                    )
                }
            }

            if (showPageNotAvailable) {
                InfoDialog(
                    stringResource(R.string.reader_page_not_available),
                    onDismiss = { showPageNotAvailable = false },
                )
            }

            AnimatedVisibility(
                visibleState = headerVisibility,
                enter = expandVertically(expandFrom = Alignment.Top),
                exit = shrinkVertically(shrinkTowards = Alignment.Top),
            ) {
                Box(Modifier.fillMaxWidth().toolbarBackground()) {
                    // In ink mode, any stroke counts as a change, and the count is the number of
                    // strokes: 3 strokes give (true, 3), none give (false, null). In other modes,
                    // any annotation counts as a change and no count is shown.
                    val (hasChanges, changeCount) = if (mode is ToolMode.Ink) {
                        val strokes = viewerState.ink.state.strokes
                        if (strokes.isNotEmpty()) true to strokes.size else false to null
                    } else {
                        val annotations by collectState(viewerState.annotations.items)
                        !annotations.isEmpty() to null
                    }

                    if (selection.isActive) {
                        // These effects exist only while a selection is active and are cancelled
                        // when it ends. Reveal reruns when the current item changes, and the
                        // change callback reruns when the number of items changes.
                        LaunchedEffect(selection.current) {
                            model.revealSelection(selection, listState)
                        }
                        LaunchedEffect(selection.items.size) {
                            model.onSelectionChanged(selection)
                        }
                        SelectionToolbar(
                            selection = selection,
                            onOpen = { model.openSelection(navController, page) },
                            onCopy = model.selection::copy,
                            onClear = model.selection::clear,
                            onHighlight = { model.highlightSelection(page) },
                        )
                    } else if (mode == ToolMode.Default) {
                        ReaderToolbar(
                            bookmarkType.value,
                            isMenuExpanded,
                            state.hasAudio,
                            { model.openSearch(navController, page, viewerState) },
                            { model.toggleBookmark(viewerState) },
                            { model.editBookmark(viewerState) },
                            { model.openNotes(viewerState, navController, page) },
                            state.document.isSearchable,
                            { model.openContents(navController) },
                            { model.openAnnotations(viewerState, navController, page) },
                            {
                                // Read-aloud starts from the current bookmark type, and the
                                // overflow menu is closed afterwards.
                                model.startReadAloud(viewerState, bookmarkType.value)
                                isMenuExpanded = false
                            },
                            { model.share(viewerState) },
                            { isMenuExpanded = true },
                            {
                                isMenuExpanded = false
                                model.openSettings()
                            },
                            {
                                isMenuExpanded = false
                                model.openHelp()
                            },
                            {
                                isMenuExpanded = false
                                model.reportProblem()
                            },
                        )
                    } else {
                        val toolState by collectState(model.tools.state)
                        AnnotationToolbar(
                            Modifier,
                            mode,
                            toolState,
                            {
                                // The viewer selection is cleared before switching back to the
                                // default mode, so no edit target stays selected outside the
                                // annotation tools.
                                viewerState.clearSelection()
                                model.tools.setMode(ToolMode.Default)
                            },
                            { model.tools.showColorPicker() },
                            { model.tools.showThicknessPicker() },
                            model.tools::selectColor,
                            { model.tools.hidePicker() },
                            model.tools::selectThickness,
                            { model.tools.showOpacityPicker() },
                            model.tools::selectOpacity,
                            { model.tools.applyStyle(toolState) },
                            { model.toggleSidebar(viewerState) },
                            !isCompact,
                            { model.history.goBack(viewerState) },
                            model.history.canGoBack,
                            { model.history.goForward(viewerState) },
                            model.history.canGoForward,
                            { model.tools.toggleHighlighter(mode) },
                            viewerState.highlightStyle::selectColor,
                            { model.tools.toggleUnderline(mode) },
                            viewerState.highlightStyle::selectThickness,
                            { model.tools.toggleStrikeout(mode) },
                            viewerState.highlightStyle::selectOpacity,
                            { model.deleteSelected(viewerState) },
                            { model.tools.confirm(mode, viewerState) },
                            { model.tools.cancel() },
                            { model.tools.togglePen(mode) },
                            viewerState.inkStyle::selectColor,
                            { model.tools.toggleMarker(mode) },
                            viewerState.inkStyle::selectThickness,
                            { model.tools.toggleEraser(mode) },
                            viewerState.inkStyle::selectOpacity,
                            { model.tools.toggleNote(mode) },
                            viewerState.inkStyle::undo,
                            { model.tools.toggleShape(mode) },
                            viewerState.inkStyle::redo,
                            { model.tools.toggleText(mode) },
                            { model.saveInk(viewerState) },
                            { model.tools.showHelp() },
                            { model.tools.hideHelp() },
                            !viewerState.history.state.isEmpty,
                            viewerState.history::undo,
                            { viewerState.discard(mode) },
                            changeCount,
                            hasChanges,
                        )
                    }
                }
            }
        }

        val audioState = model.audioPlayer.state
        if (audioState is AudioState.Active) {
            // The bar is lifted by one toolbar height plus spacing so it clears the toolbar row at
            // the bottom of the column.
            val toolbarHeight = dimensionResource(R.dimen.topappbar_height)
            AudioPlayerBar(
                Modifier.align(Alignment.BottomEnd).padding(end = spacing(3), bottom = toolbarHeight + spacing(3)),
                audioState.playback,
                model.audioPlayer::playPause,
                model.audioPlayer::stop,
                model.audioPlayer::close,
            )
            // Leaving composition closes the player, whether playback stops being Active or the
            // screen goes away.
            OnDispose { model.audioPlayer.close() }
        }
    }
}

@Composable
private fun BoxScope.BookmarkIndicator(type: BookmarkType) {
    Box(
        Modifier
            .align(Alignment.BottomEnd)
            .padding(horizontal = dimensionResource(R.dimen.space_x3))
            .height(dimensionResource(R.dimen.topappbar_height))
            .padding(dimensionResource(R.dimen.space_x2)),
    ) {
        Icon(
            painterResource(bookmarkIcon(type)),
            null,
            Modifier
                .size(dimensionResource(R.dimen.common_icon_size))
                .indicatorBackground()
                .align(Alignment.Center),
            MaterialTheme.colors.primary,
        )
    }
}

@Composable
private fun BoxScope.PageNavigationLabel(
    page: Int,
    pageCount: Int,
    onPageSelected: (Int) -> Unit,
    enabled: Boolean,
) {
    var showPagePicker by remember { mutableStateOf(false) }
    val openPagePicker = { showPagePicker = true }
    // page is zero-based, so page 0 of 12 reads as 1 of 12. Preview documents get a label with no
    // click handler, so the picker cannot open.
    PageLabel(
        stringResource(R.string.reader_position_page_label, page + 1, pageCount),
        Modifier.align(Alignment.TopEnd).padding(dimensionResource(R.dimen.space_x2)),
        onClick = if (!enabled) null else openPagePicker,
    )
    if (showPagePicker) {
        // The picker closes through its own dismiss callback; the selected index goes straight to
        // onPageSelected.
        PagePickerDialog(pageCount, { showPagePicker = false }, onPageSelected)
    }
}

@Composable
private fun ConcurrentReadingUi(
    dialog: ConcurrentReading.Dialog?,
    onDismiss: () -> Unit,
    onContinue: () -> Unit,
    onStart: () -> Unit,
    onStop: () -> Unit,
) {
    when (dialog) {
        // Not cancelable. Its only way out is onDismiss, which the screen wires to closing the
        // reader.
        ConcurrentReading.Dialog.TimedOut -> {
            InfoDialog(
                stringResource(R.string.concurrent_reading_time_out_message),
                cancelable = false,
                onDismiss = onDismiss,
            )
        }
        is ConcurrentReading.Dialog.Countdown -> {
            // "Yes" continues the session; "No" dismisses, which closes the reader.
            val message = stringResource(R.string.concurrent_reading_countdown_alert_message, dialog.remaining)
            ConfirmDialog(
                stringResource(R.string.concurrent_reading_countdown_alert_title),
                message,
                stringResource(R.string.common_yes),
                onContinue,
                false,
                stringResource(R.string.common_no),
                onDismiss,
                {},
            )
        }
        is ConcurrentReading.Dialog.Failed -> {
            // Offline failures get their own message; every other error uses the shared error
            // text.
            val message = if (dialog.error == AppError.Offline) {
                stringResource(R.string.concurrent_reading_offline_message)
            } else {
                errorMessage(dialog.error)
            }
            ErrorDialog(message, cancelable = false, onDismiss = onDismiss)
        }
        ConcurrentReading.Dialog.None -> {}
        else -> {}
    }

    // The session is started on ON_START and stopped on ON_STOP, so it is held only while the
    // screen is visible.
    OnLifecycleEvent { _: LifecycleOwner, event: Lifecycle.Event ->
        when (event) {
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_STOP -> onStop()
            else -> {}
        }
    }
}
