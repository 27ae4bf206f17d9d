/*
 * Builds the document reader screen, which shows content only after the view model reports success
 * and otherwise leaves an empty box. A modal bottom sheet for picking annotation images wraps a
 * scaffold, whose top bar and body are built by helper objects that share the header visibility,
 * coroutine scope, search state and pending-annotation holder created here. The uuid in that
 * holder and the sheet's settled value drive two effects that tie the sheet to it, and the picked
 * image's address is handed to the model for that annotation. MainContent draws the pager, page
 * label, bookmark indicator, animated toolbar, search results and audio bar. Bookmark-note and
 * concurrent-reading dialogs are composed alongside, driven by flows on the model, and lifecycle
 * start and stop are forwarded to the concurrent-reading actions.
 */
package de.peltetro.lookup.ui.reader

import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavHostController

import annotation.BookmarkType
import api.ApiError
import app.bradefen.PageNavigationPopup
import app.reader.annotation.ConcurrentReadingController
import app.reader.annotation.SearchResultsState
import app.reader.annotation.ToolMode
import app.reader.page.PdfViewModel

import components.LoadingIndicator
import components.ScreenScaffold

import de.peltetro.lookup.ui.util.OnDispose
import de.peltetro.lookup.ui.util.OnLifecycleEvent
import de.peltetro.lookup.ui.util.errorMessage
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.lookup.Screen
import de.peltetro.physician.R

import dialogs.ConfirmDialog
import dialogs.ErrorDialog
import dialogs.InfoDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

import reading.AudioState
import readerui.AudioPlayerBar
import textfield.InputTextField

/**
 * Entry composable for the reader route; all state it creates is handed down to the scaffold
 * helpers, so changing a holder's type here changes every helper that receives it.
 */
@OptIn(ExperimentalMaterialApi::class, ExperimentalComposeUiApi::class)
@Composable
fun ReaderScreen(
    modifier: Modifier = Modifier,
    model: ReaderViewModel = hiltViewModel(),
    navController: NavHostController,
) {
    // Any state other than Success renders only an empty Box, so none of the dialogs or
    // lifecycle hooks below exist until loading succeeds.
    val successState = if (model.state is ReaderState.Success) model.state as ReaderState.Success else null
    // Starts shown; the top bar, the toolbar animation, the page label and the bookmark indicator
    // all read this one transition state, so one toggle hides or shows all of them together.
    val headerVisibility = remember { MutableTransitionState(true) }
    // Tied to this composition; MainContent uses it to run pager scrolls from the page label's
    // click callback.
    val scope = rememberCoroutineScope()
    // Saveable so the uuid of an annotation waiting for an image survives recreation while the
    // picker is open.
    val pendingAnnotation: MutableState<String?> = rememberSaveable { EmptyStringStateHolder() }
    // With half-expansion skipped, the sheet is either hidden or fully expanded, which is all the
    // visibility check of the back handler needs. It offers the image source of an annotation.
    val sheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden, skipHalfExpanded = true)
    // The back stack is popped before the model is told; every close path (top bar, dialogs,
    // back) goes through this one lambda.
    val onClose = {
        navController.popBackStack()
        model.onReaderClosed()
    }

    // Everything below, including the lifecycle hook in ConcurrentReadingUi, is registered only
    // while the state is Success.
    if (successState != null) {
        // Collected once here and passed to both the top bar and the content, so both see the same
        // search state.
        val searchState = model.navigationActions.uiState.collectAsState()
        // A pending annotation opens the image sheet; the picked image goes to that annotation.
        ModalBottomSheetLayout(
            sheetState = sheetState,
            sheetContent = {
                ImageSourceSheet { uri ->
                    pendingAnnotation.value?.let { model.addImageAttachment(it, uri) }
                    // Cleared even when no uuid was pending, which also changes the key of the
                    // first effect below so it runs again.
                    pendingAnnotation.value = null
                }
            },
        ) {
        // Every touch event reaches the concurrent-reading activity first; it never consumes it.
        ScreenScaffold(
            modifier.pointerInteropFilter(onTouchEvent = TouchDownHandler(model)),
            topBar = {
                ReaderContentContainer(headerVisibility, model, onClose, successState, searchState).invoke()
            },
        ) {
            Column(Modifier.padding(this)) {
                ReaderScaffoldContent(
                    successState, navController, model, pendingAnnotation, headerVisibility, scope, searchState, sheetState, onClose,
                ).invoke(this)
            }
        }
        }
        // Restarts whenever the pending uuid changes, including when it is set back to null after
        // a pick.
        LaunchedEffect(pendingAnnotation.value) {
            AnimateVisibilityEffect(sheetState, pendingAnnotation).execute()
        }
        // Restarts each time the sheet settles in a new value, such as when the user swipes it
        // away without picking.
        LaunchedEffect(sheetState.currentValue) {
            ClearPendingEffect(sheetState, pendingAnnotation).execute()
        }

        // Composes nothing while the model has no bookmark note being edited.
        BookmarkDialogs(model)

        // May be null; ConcurrentReadingUi shows no dialog in that case.
        val concurrentDialog by model.activationActions.uiState.collectAsState()
        // Dismissing any of these dialogs goes through onClose, so it leaves the reader; the three
        // other callbacks all come from the same activation actions.
        ConcurrentReadingUi(
            concurrentDialog,
            onClose,
            LaunchConcurrentReadingRef(model.activationActions),
            ReadingStartedRef(model.activationActions),
            ReadingStoppedBinding(model.activationActions),
        )
    } else {
        // Still applies the caller's modifier, so the screen keeps its size and placement while
        // loading or failed.
        Box(modifier)
    }
}

/**
 * The image sources of an annotation's picture: the camera's photo (kept as a file in the cache)
 * or a picture chosen from the device; [onPicked] gets its address.
 */
@Composable
private fun ImageSourceSheet(onPicked: (Uri) -> Unit) {
    // Read during composition because the cache directory is needed later inside the camera
    // callback.
    val context = LocalContext.current
    // The preview contract yields a bitmap, or null when the user cancels, in which case nothing
    // is reported.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        if (bitmap != null) {
            // The name is fixed, so each new photo overwrites the last one and every camera pick
            // hands on the address of the same file.
            val file = File(context.cacheDir, "image.jpg")
            // use closes the stream even if compression throws; the bitmap is written as JPEG at
            // quality 90.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // Uri.fromFile produces a file: scheme address pointing into the app's cache.
            onPicked(Uri.fromFile(file))
        }
    }
    // GetContent returns null on cancel, so onPicked runs only for an actual choice.
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(onPicked)
    }
    Column(Modifier.fillMaxWidth().padding(vertical = spacing(1))) {
        // The preview contract takes no input, hence the null.
        TextButton(onClick = { camera.launch(null) }, Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.annotations_image_camera))
        }
        // The MIME filter limits the picker to images of any subtype.
        TextButton(onClick = { gallery.launch("image/*") }, Modifier.fillMaxWidth()) {
            Text(stringResource(R.string.annotations_image_gallery))
        }
    }
}

/**
 * The pages of the reader with the page label and go-to-page, the bookmark indicator and, while
 * the header shows, the toolbar.
 */
@Composable
internal fun MainContent(
    model: ReaderViewModel,
    pdfViewModel: PdfViewModel,
    navController: NavHostController,
    state: ReaderState.Success,
    mode: ToolMode,
    searchResults: SearchResultsState,
    pagerState: PagerState,
    page: Int,
    onPageChange: (Int) -> Unit,
    onAddImage: (String) -> Unit,
    onTap: () -> Unit,
    headerVisibility: MutableTransitionState<Boolean>,
    scope: CoroutineScope,
) {
    // The outer Box lets the audio bar be aligned to the bottom end on top of the column.
    Box {
        Column {
            // The pager can switch its own swiping off and on through the setter lambda passed to
            // it below.
            var userScrollEnabled by remember { mutableStateOf(true) }
            val bookmarkType = model.searchActions.type.collectAsState()
            // Shared with the bookmark button handler and read below to show the bookmark note
            // dialog.
            val textSheetVisible = remember { mutableStateOf(false) }
            var showPageNotAvailable by remember { mutableStateOf(false) }

            // weight(1f) gives the pager all height left over by the toolbar and search bar;
            // clipToBounds keeps its drawing inside that area.
            Box(Modifier.weight(1f).clipToBounds()) {
                // The last lambda checks a requested page against the page count: with 10 pages,
                // index 9 goes to onPageChange, while 10 or -1 opens the not-available dialog
                // instead.
                PDFPager(
                    Modifier.fillMaxSize(),
                    navController,
                    model,
                    pagerState,
                    mode,
                    searchResults,
                    userScrollEnabled,
                    page,
                    state.showAnnotations,
                    { userScrollEnabled = it },
                    onAddImage,
                    onPageChange,
                    onTap,
                    {},
                    model.annotationActions::pushState,
                    { index ->
                        if (index >= 0 && index < state.pageCount) {
                            onPageChange(index)
                        } else {
                            showPageNotAvailable = true
                        }
                    },
                )

                // The indicator needs both the current and the target state to be hidden, so it
                // stays away while the header is still collapsing or is about to expand.
                if (bookmarkType.value in listOf(BookmarkType.EMPTY, BookmarkType.TEXT) &&
                    !headerVisibility.currentState && !headerVisibility.targetState
                ) {
                    BookmarkIndicator(bookmarkType.value as BookmarkType)
                }

                // The page label appears only in the default tool, with the header settled in its
                // shown state.
                if (mode == ToolMode.DefaultMode && headerVisibility.isIdle && headerVisibility.currentState) {
                    // Picking the page already shown does nothing; otherwise the new index is
                    // reported first and the pager scroll is then launched in the shared scope.
                    PageNavigationLabel(
                        page,
                        state.pageCount,
                        { index ->
                            if (page != index) {
                                onPageChange(index)
                                scope.launch { pagerState.scrollToPage(index) }
                            }
                        },
                        true,
                    )
                }
            }

            // Stays up until dismissed, which resets the flag set by the pager's page check.
            if (showPageNotAvailable) {
                InfoDialog(
                    stringResource(R.string.reader_page_not_available),
                    onDismiss = { showPageNotAvailable = false },
                )
            }

            // Driven by the shared transition state, so the toolbar collapses upward and expands
            // downward from the top edge.
            AnimatedVisibility(
                visibleState = headerVisibility,
                enter = expandVertically(expandFrom = Alignment.Top),
                exit = shrinkVertically(shrinkTowards = Alignment.Top),
            ) {
                // The reader's toolbar in the default mode, the graphic-annotation tools in the
                // others; search, contents, annotations and the page menu join it with their
                // screens.
                Surface(Modifier.fillMaxWidth().height(dimensionResource(R.dimen.topappbar_height))) {
                    // Any tool other than the default replaces the whole row with the graphic
                    // annotation bar.
                    if (mode != ToolMode.DefaultMode) {
                        GraphicAnnotationBar(model, pdfViewModel, mode)
                    } else Row(verticalAlignment = Alignment.CenterVertically) {
                        IconButton(onClick = { navController.navigate(Screen.search(model.documentId, model.versionId, page)) }) {
                            Icon(painterResource(R.drawable.ic_search), stringResource(R.string.search_hint))
                        }
                        // Receives the shared visibility flag and the current bookmark type.
                        IconButton(onClick = BookmarkTypeHandler(pdfViewModel, bookmarkType, model, textSheetVisible)) {
                            Icon(
                                painterResource(R.drawable.ic_bookmark),
                                stringResource(R.string.reader_bookmark),
                                tint = if (bookmarkType.value == BookmarkType.NO_BOOKMARK) {
                                    MaterialTheme.colors.onSurface
                                } else {
                                    MaterialTheme.colors.primary
                                },
                            )
                        }
                        IconButton(onClick = OpenTabFromArguments(navController, model, page, pdfViewModel)) {
                            Icon(painterResource(R.drawable.ic_list), stringResource(R.string.reader_contents))
                        }
                        IconButton(onClick = OpenSettingsDestination(pdfViewModel, navController, model, page)) {
                            Icon(painterResource(R.drawable.ic_share), stringResource(R.string.share_page_title))
                        }
                        IconButton(onClick = OpenLibraryDestination(navController, model)) {
                            Icon(painterResource(R.drawable.ic_print), stringResource(R.string.print_shop_title))
                        }
                        IconButton(onClick = DismissSheetAndReset(pdfViewModel, model)) {
                            Icon(painterResource(R.drawable.ic_pencil), stringResource(R.string.reader_draw))
                        }
                    }
                }
            }

            // Shown below the toolbar only while search results are enabled.
            if (searchResults.isEnabled) {
                SearchResultsBar(model, searchResults, pagerState)
            }

            if (textSheetVisible.value) {
                BookmarkTextSheet(model, textSheetVisible)
            }
        }

        // When active, the player bar floats at the bottom end, lifted by the toolbar height plus
        // spacing so it clears the bottom edge.
        val audioState = model.audioPlayer.state
        if (audioState is AudioState.Active) {
            val toolbarHeight = dimensionResource(R.dimen.topappbar_height)
            AudioPlayerBar(
                Modifier.align(Alignment.BottomEnd).padding(end = spacing(3), bottom = toolbarHeight + spacing(3)),
                audioState.playback,
                model.audioPlayer::playPause,
                model.audioPlayer::stop,
                model.audioPlayer::close,
            )
            // Registered only inside the Active branch, so the close call is tied to this bar's
            // time in the composition.
            OnDispose { model.audioPlayer.close() }
        }
    }
}

/**
 * The editor of a bookmark's note: a new bookmark is set with its note, an existing one gets the
 * note.
 */
@Composable
private fun BookmarkDialogs(model: ReaderViewModel) {
    // A null editor value means no note is being edited; a non-null value is the note text to
    // start from.
    val editor by model.searchActions.editor.collectAsState()
    val type by model.searchActions.type.collectAsState()
    editor?.let { initial ->
        var note by remember(initial) { mutableStateOf(initial) }
        // The same action runs from the confirm button and from the keyboard's done action.
        val onSave = if (type == BookmarkType.NO_BOOKMARK) SubmitInputAction(model) else UpdateInputAction(model)
        ConfirmDialog(
            title = stringResource(R.string.reader_bookmark_note_title),
            onConfirm = { onSave(note) },
            onDismiss = ClearSearchAction(model),
            content = {
                InputTextField(note, { note = it }, Modifier.testTag("bookmark_note"), onDone = { onSave(note) })
            },
        )
    }
}

/**
 * The note of the page's bookmark, with edit, delete-note and remove-bookmark actions.
 */
@Composable
private fun BookmarkTextSheet(model: ReaderViewModel, visible: MutableState<Boolean>) {
    // The note text comes from the model's flow, so an edit made elsewhere shows up here.
    val text by model.searchActions.text.collectAsState()
    ConfirmDialog(
        title = stringResource(R.string.reader_bookmark),
        message = text,
        confirmText = stringResource(R.string.reader_bookmark_edit),
        onConfirm = CloseWordSearchFilter(model, visible),
        dismissText = stringResource(R.string.common_cancel),
        onDismiss = HideOverlay(visible),
        content = {
            Row {
                // Deleting the note and removing the whole bookmark are separate actions, each
                // also given the visibility flag.
                TextButton(onClick = ClearWordSearch(model, visible)) { Text(stringResource(R.string.common_delete)) }
                TextButton(onClick = CloseWordSearch(model, visible)) { Text(stringResource(R.string.reader_bookmark_remove)) }
            }
        },
    )
}

/**
 * Draws the bookmark icon in the bottom-end corner of the pager area, inside a band one toolbar
 * high with spacing around it.
 */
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
            painterResource(R.drawable.ic_bookmark),
            stringResource(R.string.reader_bookmark),
            Modifier
                .size(dimensionResource(R.dimen.common_icon_size))
                .align(Alignment.Center),
            MaterialTheme.colors.primary,
        )
    }
}

/**
 * A button showing the current position that opens a page picker; the picker's open state is kept
 * locally here.
 */
@Composable
private fun BoxScope.PageNavigationLabel(
    page: Int,
    pageCount: Int,
    onPageSelected: (Int) -> Unit,
    enabled: Boolean,
) {
    var showPagePicker by remember { mutableStateOf(false) }
    val openPagePicker = { showPagePicker = true }
    TextButton(
        onClick = openPagePicker,
        modifier = Modifier.align(Alignment.TopEnd).padding(dimensionResource(R.dimen.space_x2)),
        enabled = enabled,
    ) {
        // The page index is zero-based, so the label shows page + 1: index 0 of 12 pages reads as
        // page 1 of 12.
        Text(stringResource(R.string.reader_position_page_label, page + 1, pageCount))
    }
    if (showPagePicker) {
        // The picker gets its own close callback and forwards the chosen page to onPageSelected.
        PageNavigationPopup(pageCount, { showPagePicker = false }, onPageSelected)
    }
}

/**
 * Maps the concurrent-reading dialog state to a dialog and forwards lifecycle start and stop to
 * the reading callbacks.
 */
@Composable
private fun ConcurrentReadingUi(
    dialog: ConcurrentReadingController.UiState?,
    onDismiss: () -> Unit,
    onContinue: () -> Unit,
    onStart: () -> Unit,
    onStop: () -> Unit,
) {
    when (dialog) {
        // The time-out notice cannot be cancelled, so leaving goes only through onDismiss.
        ConcurrentReadingController.UiState.Hidden -> {
            InfoDialog(
                stringResource(R.string.concurrent_reading_time_out_message),
                cancelable = false,
                onDismiss = onDismiss,
            )
        }
        is ConcurrentReadingController.UiState.Expiring -> {
            // The countdown text is rebuilt on each new Expiring state carrying an updated seconds
            // value.
            val message = stringResource(R.string.concurrent_reading_countdown_alert_message, dialog.secondsLeft)
            // Yes continues reading through onContinue, and No leaves through onDismiss.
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
        is ConcurrentReadingController.UiState.FailedToExtend -> {
            // Network failures (offline) get their own message; every other error uses the shared
            // error text.
            val message = if (dialog.error is ApiError.GoogleFailure) {
                stringResource(R.string.concurrent_reading_offline_message)
            } else {
                errorMessage(dialog.error)
            }
            // Not cancelable, so the user has to confirm before onDismiss runs.
            ErrorDialog(message, cancelable = false, onDismiss = onDismiss)
        }
        // Idle, null and any other state compose no dialog.
        ConcurrentReadingController.UiState.Idle -> {}
        else -> {}
    }

    // Every start and stop of the hosting lifecycle is forwarded, so reading is started again each
    // time the screen comes back to the foreground.
    OnLifecycleEvent { _: LifecycleOwner, event: Lifecycle.Event ->
        when (event) {
            Lifecycle.Event.ON_START -> onStart()
            Lifecycle.Event.ON_STOP -> onStop()
            else -> {}
        }
    }
}
