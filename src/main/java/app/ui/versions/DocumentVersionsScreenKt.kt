/*
 * Shows the versions of one document as a list, reading the view model's versions state and
 * drawing each entry through VersionWidget. The row widget only reports clicks through its
 * callbacks, and the screen turns them into navigation, a download service start, or view model
 * calls for favoriting and deletion. A delete-all icon appears in the top bar only when the state
 * reports an inactive version, and it acts through a confirmation dialog driven by a screen-level
 * flag. Until the state is non-null, the top bar has no title and the body draws nothing.
 */
package app.ui.versions

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController

import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import app.components.bottomShadow
import app.model.DocumentItem
import app.model.ExtendedLoadingStatus
import components.CustomDropdownMenu
import components.ScreenScaffold
import components.TopBar
import components.TopBarIcon
import components.topShadow

import de.peltetro.lookup.Screen
import de.peltetro.lookup.service.DownloadService
import de.peltetro.lookup.ui.main.library.versions_list.DocumentVersionsListViewModel
import de.peltetro.lookup.ui.util.collectAsState
import de.peltetro.lookup.ui.util.coverUrl
import de.peltetro.lookup.ui.util.textSizeResource
import de.peltetro.physician.R

import dialogs.ConfirmDialog

import library.card.LibraryCardActionButton
import library.card.LibraryCardCoverWidget
import library.card.LibraryCardLabel

import widget.VerticalDivider

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun DocumentVersionsScreen(
    modifier: Modifier = Modifier,
    model: DocumentVersionsListViewModel = hiltViewModel(),
    navController: NavController
) {
    // This is null until the view model emits. While it is null, the title is null, no delete icon
    // is offered, and the list and dialog below are skipped.
    val state = collectAsState(model.versions)
    val context = LocalContext.current
    // This flag is shared by the top bar icon, which sets it, and the dialog, which clears it.
    // Because it uses remember rather than rememberSaveable, it resets when the screen is
    // recreated.
    val showDeleteDialog =
        remember { mutableStateOf<Boolean>(false) }
    ScreenScaffold(
        modifier = modifier,
        topBar = {
            TopBar(
                title = state.value?.title,
                actions = if (state.value?.hasInactiveVersion == true) {
                    // The list is typed explicitly as composable lambdas so that the single icon
                    // entry fits the actions list. With no inactive version the list is empty, so
                    // no icon shows.
                    listOf<@Composable () -> Unit>({
                        TopBarIcon(R.drawable.ic_delete, onClick = {
                            showDeleteDialog.value = true
                        })
                    })
                } else {
                    emptyList()
                },
                onBackClick = { navController.popBackStack() }
            )
        }) {
        // The order comes from sortedVersions as the state provides it; no sorting happens here.
        state.value?.let { st ->
            val versions = st.sortedVersions
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.space_small))
            ) {
                // Keying by version id keeps each row's remembered state, such as its open delete
                // menu, with the same version when the list changes order. It also lets
                // animateItemPlacement animate the move.
                items(versions.size, key = { versions[it].id }) { index ->
                    val version = versions[index]
                    // Only InProgressStatus counts as loading for the cover. A queued version
                    // shows no cover indicator, though the action row below still shows a spinner
                    // for it.
                    VersionWidget(
                        version = version,
                        isInProgress = version.status == ExtendedLoadingStatus.InProgressStatus,
                        onCoverClick = {
                            if (version.status == ExtendedLoadingStatus.LoadedStatus) {
                                // A downloaded version opens the document itself.
                                // popUpTo("library") with inclusive false removes every
                                // destination above the library entry, so going back from the
                                // document skips this list.
                                navController.navigate(
                                    Screen.documentRoute(st.libraryItem.document.id, version.id)
                                ) {
                                    popUpTo("library") { inclusive = false }
                                }
                            } else {
                                // Any other status, such as not downloaded, queued or in progress,
                                // opens the version details instead, and this screen stays on the
                                // back stack.
                                navController.navigate(
                                    Screen.versionDetailsRoute(st.libraryItem.document.id, version.id)
                                )
                            }
                        },
                        onInfoClick = {
                            navController.navigate(
                                Screen.versionDetailsRoute(st.libraryItem.document.id, version.id)
                            )
                        },
                        onDownloadClick = {
                            DownloadService.start(context, st.libraryItem.document.id, version.id)
                        },
                        onCartClick = {
                            navController.navigate(Screen.purchaseRoute(version.id)) {
                                // As with the document route, everything above the library entry
                                // is dropped, so this list is not returned to after the purchase
                                // screen.
                                popUpTo("library") { inclusive = false }
                            }
                        },
                        onFavoriteClick = { model.toggleFavorite(version) },
                        onDeleteClick = { model.deleteVersion(st.libraryItem.document.id, version.id) },
                        modifier = Modifier
                            .topShadow(elevation = 3f)
                            .bottomShadow(elevation = 4f)
                            .fillMaxWidth()
                            .height(dimensionResource(R.dimen.versions_list_item_height))
                            .animateItemPlacement()
                    )
                }
            }
            // The dialog sits inside the non-null branch, so it can only appear once state exists.
            // Confirming starts the delete-all before closing the dialog; dismissing only closes
            // it.
            if (showDeleteDialog.value) {
                ConfirmDialog(
                    confirmText = stringResource(R.string.common_yes),
                    dismissText = stringResource(id = R.string.common_cancel),
                    onConfirm = {
                        model.deleteAllDownloadedVersions()
                        showDeleteDialog.value = false
                    },
                    onDismiss = { showDeleteDialog.value = false },
                    content = {
                        Text(
                            text = stringResource(R.string.publication_details_delete_all_confirmation),
                            fontSize = textSizeResource(R.dimen.text_dialog),
                            color = MaterialTheme.colors.onSurface
                        )
                    }
                )
            }
        }
    }
}

/**
 * Draws one version row: the cover, a divider, then the text and action buttons. Its only state of
 * its own is the delete menu flag, and every action goes back out through the callbacks.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun VersionWidget(
    version: DocumentItem,
    isInProgress: Boolean,
    onCoverClick: () -> Unit,
    onInfoClick: () -> Unit,
    onDownloadClick: () -> Unit,
    onCartClick: () -> Unit,
    onFavoriteClick: () -> Unit,
    onDeleteClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val hapticFeedback = LocalHapticFeedback.current
    // Each row has its own flag. Because rows are keyed by id, the flag follows its version when
    // the list reorders.
    val deleteVisible = remember { mutableStateOf(false) }
    // A null description becomes an empty label. The 3 travels with it and is read back as
    // maxLines for the description text below.
    val description = LibraryCardLabel(version.description ?: "", 3)
    // A null or blank subtitle falls back to the edition.
    val subTitle = if (version.subtitle.isNullOrBlank()) version.edition else version.subtitle
    // Long press on a downloaded version offers to delete it
    val click: () -> Unit = {
        if (version.status == ExtendedLoadingStatus.LoadedStatus) {
            // Only a LoadedStatus version reacts to a long press. For any other status, the press
            // gives no haptic feedback and opens no menu, so only downloaded versions can be
            // deleted from a row.
            hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
            deleteVisible.value = true
        }
    }
    Row(
        modifier = modifier
            .background(MaterialTheme.colors.background)
    ) {
        // The cover and the text column share the same long-press handler but use different taps.
        // The cover runs onCoverClick, which picks between document and details, while the column
        // always runs onInfoClick.
        LibraryCardCoverWidget(
            modifier = Modifier
                .fillMaxHeight()
                .combinedClickable(onLongClick = click, onClick = onCoverClick),
            coverUrl = version.coverUrl(),
            title = version.title,
            version = version,
            isTrial = version.isLocked,
            isLoading = isInProgress
        )

        VerticalDivider(color = MaterialTheme.colors.onBackground.copy(alpha = 0.25f))

        Column(
            modifier = Modifier
                .combinedClickable(onLongClick = click, onClick = onInfoClick)
        ) {
            // The version's title, its subtitle and the truncated description.
            Column(
                Modifier
                    .padding(
                        start = dimensionResource(R.dimen.space_medium),
                        end = dimensionResource(R.dimen.space_medium)
                    )
                    .weight(1f)
            ) {
                // The title is cut to two lines. The subtitle line is skipped only when the chosen
                // value is null; a blank edition still produces an empty line.
                Text(version.title, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                subTitle?.let { Text(it, maxLines = 1, overflow = TextOverflow.Ellipsis) }
                Text(description.text, maxLines = description.maxLines, overflow = TextOverflow.Ellipsis)
            }
            Row(
                modifier = Modifier
                    .padding(
                        start = dimensionResource(R.dimen.space_small),
                        end = dimensionResource(R.dimen.space_medium),
                        bottom = dimensionResource(R.dimen.space_small)
                    )
            ) {
                // Download controls appear only for available versions. NoneStatus gets the
                // download button, queued and in-progress versions get a spinner, and loaded or
                // any other status show nothing here.
                if (version.isAvailable) {
                    when (version.status) {
                        ExtendedLoadingStatus.NoneStatus -> {
                            LibraryCardActionButton(
                                painter = painterResource(R.drawable.ic_download),
                                contentDescription = stringResource(R.string.publication_details_download),
                                onClick = onDownloadClick,
                            )
                        }
                        ExtendedLoadingStatus.QueuedStatus, ExtendedLoadingStatus.InProgressStatus -> {
                            // The size is applied before the padding, so a 32dp box minus 8dp on
                            // each side leaves a 16dp spinner.
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .size(32.dp)
                                    .padding(8.dp),
                                strokeWidth = 2.dp
                            )
                        }
                        ExtendedLoadingStatus.LoadedStatus -> {
                        }
                        else -> {
                        }
                    }
                }

                // The cart button needs both conditions: the version is not owned, and it has a
                // product to buy.
                if (!version.own) {
                    if (version.hasProduct) {
                        LibraryCardActionButton(
                            painter = painterResource(R.drawable.ic_cart),
                            onClick = onCartClick,
                        )
                    }
                }
                // The weighted spacer takes all remaining width, which pushes the favorite star to
                // the end of the row.
                Spacer(modifier = Modifier.weight(1f))
                // The icon and its description both switch on isFavorite. The toggle itself
                // happens in the view model, so the star changes only when new state arrives.
                LibraryCardActionButton(
                    painter = painterResource(
                        if (version.isFavorite) R.drawable.ic_star_filled else R.drawable.ic_star_unfilled
                    ),
                    contentDescription = stringResource(
                        if (version.isFavorite) R.string.library_favorite_remove else R.string.library_favorite_add
                    ),
                    onClick = onFavoriteClick)

            }
        }
        // Opened by a long press and closed by a tap outside or on its item; deleting passes the
        // document id and version id to the view model.
        CustomDropdownMenu(
            expanded = deleteVisible.value,
            offset = DpOffset(40.dp, 0.dp),
            onDismissRequest = { deleteVisible.value = false }
        ) {
            // The menu is closed first, then the delete callback runs with the ids the screen
            // captured for this row.
            DropdownMenuItem(onClick = {
                deleteVisible.value = false
                onDeleteClick()
            }) {
                Text(stringResource(R.string.common_delete))
            }
        }
    }
}
