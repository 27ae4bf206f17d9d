/*
 * Shows a reader's secondary screen, where a bottom switch picks a content tab (table of contents,
 * page overview, annotations or bookmarks) and the area above cross-fades to that tab's content.
 * ContentScreen collects the UI state from ContentViewModel, keeps the chosen tab across
 * recreation, and builds the top-bar toggles and bottom-bar widgets that fit that tab. Results go
 * back to the previous back-stack entry through its savedStateHandle: "tabIndex" whenever the tab
 * changes, and "currentPage" before popping when a page is opened. The view-model helpers at the
 * end fetch the Hilt entry point from the hosting Activity and create per-document view models
 * keyed by document title and edition.
 */
package de.peltetro.lookup.ui.reader.content

import android.app.Activity
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.LocalMinimumInteractiveComponentEnforcement
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import annotations.AnnotationsScreen
import annotations.AnnotationsViewModel
import bookmarks.BookmarksScreen
import bookmarks.BookmarksViewModel
import components.AppIconButton
import components.CustomDropdownMenu
import components.ScreenScaffold
import components.TopBar
import dagger.hilt.EntryPoints
import de.peltetro.lookup.MainActivity
import de.peltetro.lookup.ui.util.collectAsLifecycleState
import de.peltetro.lookup.ui.util.fontSizeResource
import de.peltetro.lookup.ui.util.highlight
import de.peltetro.physician.R
import app.model.DocumentLinkData
import app.model.DocumentVersionExtended
import app.model.FolderData
import app.settings.AnnotationsAppearance as DisplayMode
import reader.TabActionsMenuData
import uistate.OverviewMode
import widgets.ActionButton
import app.ui.toc.TableOfContentTab as TocScreen
import app.ui.toc.TableOfContentViewModel as TocViewModel

/**
 * The opt-in covers LocalMinimumInteractiveComponentEnforcement, an experimental Material API used
 * around the bottom bar.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ContentScreen(
    modifier: Modifier = Modifier,
    model: ContentViewModel = hiltViewModel(),
    navController: NavController
) {
    // state
    val state = model.uiState.collectAsLifecycleState().value

    // Nothing below runs until the view model has produced a state, so every state field used here
    // is non-null.
    if (state != null) {
        var selectedTab by rememberSaveable {
            // The index must lie within availableTabs(state.hasToc), or the lookup throws.
            // rememberSaveable runs this only on first composition and restores the saved tab
            // after recreation, so later changes to initialTabIndex are not picked up here.
            mutableStateOf(ContentTab.availableTabs(state.hasToc)[model.getClampedTabIndex()])
        }

        // hand the selected tab back to the previous screen
        LaunchedEffect(selectedTab) {
            // The index is taken from the same list that seeded the tab, so the previous screen
            // can later pass it back as the initial tab index.
            val tabIndex = ContentTab.availableTabs(state.hasToc).indexOf(selectedTab)
            // The safe calls make this a no-op when there is no previous entry. The effect runs
            // once on first composition and again on every tab change.
            navController.previousBackStackEntry?.savedStateHandle?.set<Int>("tabIndex", tabIndex)
        }

        // The position is held at screen level rather than inside the overview tab, so it survives
        // switching away and back while this screen stays composed. It stays null until the
        // overview reports a position, and plain remember drops it on configuration change.
        var currentScrollPosition by remember { mutableStateOf<Int?>(null) }

        ScreenScaffold(
            modifier = modifier,
            topBar = {
                TopBar(
                    title = state.version.title,
                    actions = when (selectedTab) {
                        // The button always offers the other mode: in LIST it shows the tree icon
                        // and saves TREE; in any other appearance it shows the list icon and saves
                        // LIST.
                        ContentTab.Annotations -> listOf<@Composable () -> Unit> {
                            if (state.appearance == DisplayMode.LIST) {
                                ActionButton(
                                    painterResource(R.drawable.ic_tree),
                                    onClick = { model.saveContentAnnotationsAppearance(DisplayMode.TREE) },
                                )
                            } else {
                                ActionButton(
                                    painterResource(R.drawable.ic_list),
                                    onClick = { model.saveContentAnnotationsAppearance(DisplayMode.LIST) },
                                )
                            }
                        }
                        // As with annotations, the icon shows the current mode: ALL shows "changed
                        // pages off" and switches to DIFF, DIFF shows "on" and switches back to
                        // ALL.
                        ContentTab.Overview -> listOf<@Composable () -> Unit> {
                            // When no toggle is available, the single action still composes but
                            // draws nothing.
                            if (state.overviewState.isToggleAvailable) {
                                when (state.overviewState.mode) {
                                    OverviewMode.ALL -> ActionButton(
                                        painterResource(R.drawable.ic_changed_pages_off),
                                        onClick = { model.setOverviewMode(OverviewMode.DIFF) },
                                    )
                                    OverviewMode.DIFF -> ActionButton(
                                        painterResource(R.drawable.ic_changed_pages_on),
                                        onClick = { model.setOverviewMode(OverviewMode.ALL) },
                                    )
                                }
                            }
                        }
                        else -> emptyList()
                    },
                    onBackClick = { navController.navigateUp() },
                )
            }
        ) {
            Column {
                // Created outside the Crossfade because both the annotations tab and the bottom
                // bar's menu button need the same instance.
                val annotationsViewModel = annotationsViewModel(
                    state.document,
                    state.version,
                    state.versionData,
                    model.currentPage,
                )
                // Every tab hands the chosen page back to the reader the way the TOC does.
                val onPageOpen: (Int) -> Unit = { page ->
                    model.goToPage(page)
                    navController.previousBackStackEntry?.savedStateHandle?.set<Int>("currentPage", page)
                    navController.popBackStack()
                }

                // The weight gives the tab content all column height left over after the
                // fixed-height bottom bar.
                Crossfade(
                    targetState = selectedTab,
                    modifier = Modifier.weight(1f),
                    label = "",
                ) {
                    // Switching on the lambda argument rather than selectedTab lets the outgoing
                    // tab keep drawing its own content while the fade runs. Any other ContentTab
                    // value renders nothing.
                    when (it) {
                        ContentTab.TOC -> TocScreen(tocViewModel(state.document, state.version), onPageOpen)
                        // The overview gets the page count, the reader's current page and the
                        // saved scroll position, and reports new positions back through the
                        // callback.
                        ContentTab.Overview -> ContentOverviewTab(
                            state.pageCount,
                            model.currentPage,
                            currentScrollPosition,
                            { position -> currentScrollPosition = position },
                            onPageOpen,
                        )
                        // ContentTab.Media -> MediaScreen()
                        ContentTab.Annotations -> AnnotationsScreen(
                            navController,
                            annotationsViewModel,
                            state.appearance,
                        )
                        // Only this tab's branch creates the bookmarks view model, so it exists
                        // once the tab has been shown; later visits get the same instance from the
                        // view-model store by its key.
                        ContentTab.Bookmarks -> BookmarksScreen(
                            navController,
                            bookmarksViewModel(state.document, state.version, state.versionData, model.currentPage),
                        )
                        else -> {}
                    }
                }

                // Turning off minimum touch-target enforcement lets the bar's icon buttons keep
                // common_icon_size inside the fixed bar height instead of growing to the minimum
                // interactive size.
                CompositionLocalProvider(LocalMinimumInteractiveComponentEnforcement provides false) {
                    // Clicking a tab only updates selectedTab; the Crossfade, the top-bar actions
                    // and the LaunchedEffect that reports the index all follow from that.
                    ContentScreenBottomBar(
                        isChecked = state.hasToc,
                        selectedItem = selectedTab,
                        onItemClick = { selectedTab = it },
                        startWidget = {
                            if (selectedTab == ContentTab.Annotations) {
                                AppIconButton(
                                    R.drawable.ic_tune,
                                    modifier = Modifier.size(dimensionResource(R.dimen.common_icon_size)),
                                    showBadge = state.hasAnnotationFilters,
                                    contentDescription = stringResource(R.string.annotations_filter),
                                    onClick = { navController.navigate("annotationFilters") },
                                )
                            }
                        },
                        endWidget = {
                            // contextual actions for the selected tab
                            if (selectedTab == ContentTab.Annotations) {
                                TabActionsMenuButton(annotationsViewModel)
                            }
                        },
                    )
                }
            }
        }
    } else {
        // Before the first state arrives, only an empty Box carrying the caller's modifier is laid
        // out.
        Box(modifier)
    }
}

/**
 * A full-width bar in the primary colour with optional widgets at both ends and the tab switch in
 * between.
 */
@Composable
fun ContentScreenBottomBar(
    isChecked: Boolean,
    selectedItem: ContentTab,
    onItemClick: (ContentTab) -> Unit,
    startWidget: @Composable () -> Unit,
    endWidget: @Composable () -> Unit,
    modifier: Modifier = Modifier
) {
    // The bar height comes from the top app bar dimension, so both bars match.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(dimensionResource(R.dimen.topappbar_height))
            .background(MaterialTheme.colors.primary)
            .padding(vertical = dimensionResource(R.dimen.space_x1_5)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The two side boxes have equal weight, so ContentSwitch stays centred whatever widths the
        // start and end widgets have, including when they are empty.
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(start = dimensionResource(R.dimen.space_x3)),
            contentAlignment = Alignment.CenterStart,
        ) {
            startWidget()
        }

        // The switch gets isChecked, the selected tab and the click callback unchanged.
        ContentSwitch(isChecked, selectedItem, onItemClick)

        Box(
            modifier = Modifier
                .weight(1f)
                .padding(end = dimensionResource(R.dimen.space_x3)),
            contentAlignment = Alignment.CenterEnd,
        ) {
            endWidget()
        }
    }
}

/**
 * A "more" icon that opens a dropdown listing the actions of the given TabActionsMenuData. The
 * action list is read again on every recomposition, and choosing an item closes the menu before
 * passing that action to select.
 */
@Composable
fun TabActionsMenuButton(
    tabActionsProvider: TabActionsMenuData
) {
    val actions = tabActionsProvider.actions()
    var expanded by remember { mutableStateOf(false) }
    val dismiss = { expanded = false }

    val iconModifier = Modifier.size(dimensionResource(R.dimen.common_icon_size))
    // While the menu is open, the icon is highlighted and marked selected, so it reads as the
    // menu's anchor.
    AppIconButton(
        R.drawable.ic_more,
        modifier = if (expanded) iconModifier.highlight() else iconModifier,
        selected = expanded,
        contentDescription = stringResource(R.string.annotations_menu_more),
        onClick = { expanded = true },
    )

    // The menu is composed only while expanded, so it always receives true and disappears through
    // either close path setting the flag to false.
    if (expanded) {
        CustomDropdownMenu(
            expanded,
            { expanded = false },
            Modifier.background(MaterialTheme.colors.primary.copy(alpha = 0.1f)),
        ) {
            // The index serves only to skip the divider after the last item. An empty action list
            // gives an open menu with no items.
            actions.forEachIndexed { index, action ->
                DropdownMenuItem(
                    onClick = {
                        dismiss()
                        tabActionsProvider.select(action)
                    }
                ) {
                    Icon(
                        painter = painterResource(action.icon),
                        contentDescription = null,
                        modifier = Modifier.size(dimensionResource(R.dimen.common_icon_size)),
                        tint = MaterialTheme.colors.onSurface,
                    )
                    Spacer(Modifier.width(dimensionResource(R.dimen.space_x2)))
                    Text(
                        text = stringResource(action.label),
                        modifier = Modifier.weight(1f),
                        color = MaterialTheme.colors.onSurface,
                        fontSize = fontSizeResource(R.dimen.text_label_small),
                    )
                }
                // separator between actions, not after the last one
                if (index != actions.lastIndex) {
                    Divider(color = MaterialTheme.colors.onBackground.copy(alpha = 0.5f))
                }
            }
        }
    }
}

/**
 * Hilt entry-point access requires LocalContext to be the Activity itself; the cast throws if it
 * is a wrapper context.
 */
@Composable
fun annotationsViewModel(
    document: DocumentLinkData,
    version: DocumentVersionExtended,
    folder: FolderData?,
    page: Int,
): AnnotationsViewModel {
    val injector = EntryPoints.get(LocalContext.current as Activity, MainActivity.MainActivityEntryPoint::class.java)

    // viewModel returns any instance already stored under this key, and the factory runs only on
    // first creation. So if the model was created at page 5 and the same document and edition are
    // later reached at page 12, the model still holds page 5 from its creation.
    return viewModel(
        key = "annotations: ${document.title}, ${version.edition}",
        factory = AnnotationsViewModel.provideFactory(injector.annotationsFactory(), document, version, folder, page)
    )
}

@Composable
fun bookmarksViewModel(
    document: DocumentLinkData,
    version: DocumentVersionExtended,
    folder: FolderData?,
    page: Int,
): BookmarksViewModel {
    val injector = EntryPoints.get(LocalContext.current as Activity, MainActivity.MainActivityEntryPoint::class.java)

    // The "bookmark:" prefix keeps this key apart from the annotations key for the same document
    // and edition within one store owner.
    return viewModel(
        key = "bookmark: ${document.title}, ${version.edition}",
        factory = BookmarksViewModel.provideFactory(injector.bookmarksFactory(), document, version, folder, page)
    )
}
/* The overview's own view model (thumbnails, changed pages) is not in the build; the overview
   tab shows its list through ContentTabs.kt.
@Composable
fun overviewViewModel(
    document: DocumentLinkData,
    documentVersion: DocumentVersionExtended,
    folder: FolderData?,
    page: Int,
): OverviewViewModel {
    val injector = EntryPoints.get(LocalContext.current as Activity, MainActivity.MainActivityEntryPoint::class.java)

    return viewModel(
        key = "overview: ${document.title}, ${documentVersion.edition}, $page",
        factory = OverviewViewModel.provideFactory(
            injector.overviewFactory(),
            document,
            documentVersion,
            folder,
            page,
        )
    )
}
*/

@Composable
fun tocViewModel(
    document: DocumentLinkData,
    documentVersion: DocumentVersionExtended
): TocViewModel {
    // Same Activity precondition as the other helpers; the TOC factory needs no folder or page.
    val injector = EntryPoints.get(LocalContext.current as Activity, MainActivity.MainActivityEntryPoint::class.java)

    // The key holds only title and edition, so every open of the same document version shares one
    // TOC view model while the store owner lives.
    return viewModel(
        key = "toc: ${document.title}, ${documentVersion.edition}",
        factory = TocViewModel.provideFactory(injector.tocFactory(), document, documentVersion)
    )
}
