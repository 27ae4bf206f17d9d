package de.peltetro.lookup

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.dialog
import androidx.navigation.compose.rememberNavController

import config.AccessMode

import de.peltetro.lookup.ui.util.OnLifecycleEvent
import de.peltetro.lookup.ui.util.collectAsStateWithLifecycle
import de.peltetro.lookup.ui.util.isCompactWidth
import de.peltetro.lookup.ui.util.isTablet
import de.peltetro.lookup.ui.util.spacing
import de.peltetro.physician.R

import ui.list.MainScreenEffects
import ui.list.tabBarStyle


@Composable
private fun LookUpBottomNavigation(
    navController: NavController,
    items: List<MainTab>,
    showBottomNav: Boolean,
    isMobile: Boolean,
    modifier: Modifier = Modifier,
) {
    val navBackStackEntry by navController.currentBackStackEntryAsState()

    val route = navBackStackEntry?.destination?.route

    // The bar shows only while the current route is a tab route or nested under one as "tab/...";
    // a "tab" prefix without the slash does not count.
    AnimatedVisibility(
        visible = items.any { route == it.route || (route?.contains("${it.route}/") == true) },
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        BottomNavigation(
            modifier = modifier
                .tabBarStyle()
                .height(dimensionResource(R.dimen.tabbar_height)),
            backgroundColor = colorResource(R.color.tabbar_color).copy(alpha = 0.5f),
            elevation = 0.dp
        ) {
            items.forEach { screen ->

                val label = when (screen) {
                    // LookUp takes its label from a fixed string rather than from the tab's
                    // resourceId.
                    MainTab.LookUp -> stringResource(R.string.lbl_lookup)
                    else -> stringResource(id = screen.resourceId)
                }

                BottomNavigationItem(
                    icon = {

                        Icon(
                            painter = screen.icon,
                            tint = if (route == screen.route) colorResource(R.color.fake_black) else colorResource(R.color.fake_white),
                            contentDescription = label,
                            modifier = Modifier.size(30.dp)
                        )
                    },
                    label = {
                    },
                    selected = route == screen.route || route?.contains("${screen.route}/") == true,
                    onClick = {
                        if (screen.route != route) {
                            navController.navigate(screen.route) {
                                // Clearing the stack up to and including the start destination
                                // keeps tab switches from piling entries on top of each other.
                                popUpTo(navController.graph.startDestinationId) {
                                    inclusive = true
                                }
                                // Prevents a second copy of the tab when its route is already on
                                // top.
                                launchSingleTop = true
                                restoreState = true
                            }
                            // On mobile, drop everything above the tab's own root entry
                            if (screen == MainTab.Settings && isMobile) {
                                // The false keeps the tab's own root entry and removes only what
                                // sits above it.
                                navController.popBackStack(screen.route, false)
                            }
                        }
                    },
                    modifier = if (screen == MainTab.LookUp) Modifier.border(
                        width = 2.dp,
                        color = Color.Black
                    ) else Modifier
                )
            }
        }
    }

}

/**
 * Readers outside the provider get an empty RouteState.
 */
private val routeStateLocal = compositionLocalOf { RouteState() }


@Composable
fun MainScreen(model: MainScreenViewModel = hiltViewModel()) {
    val navController = rememberNavController()

    val routeState = rememberSaveable { mutableStateOf(RouteState()) }
    // The listener mirrors every destination change into saved state, and it is removed on dispose
    // so it never outlives this composable.
    DisposableEffect(Unit) {
        val routeListener = NavController.OnDestinationChangedListener { _, destination, arguments ->
            routeState.value = RouteState(destination.route, arguments)
        }
        navController.addOnDestinationChangedListener(routeListener)
        onDispose { navController.removeOnDestinationChangedListener(routeListener) }
    }

    val uiState = model.uiState.collectAsStateWithLifecycle()

    // Tab order is fixed: Settings and Medics first, the optional tabs next, LookUp always last.
    // The list is rebuilt on each recomposition from the current flags.
    val items = buildList {
        add(MainTab.Settings)
        add(MainTab.Medics)
        if (uiState.value.showTodos)
            add(MainTab.Todos)
        if (uiState.value.showPlanning)
            add(MainTab.Planning)
        add(MainTab.LookUp)
    }

    // Assigned by the scaffold content once its padding is known
    lateinit var scaffoldModifier: Modifier

    Scaffold(
        modifier = Modifier.navigationBarsPadding(),
        bottomBar = {
            LookUpBottomNavigation(
                navController = navController,
                items = items,
                showBottomNav = uiState.value.showBottomNav &&
                    (BuildConfig.ACCESS_MODE != AccessMode.PAK_REQUIRED_FOR_ACCESS || uiState.value.hasPakAccess),
                isMobile = uiState.value.isMobile
            )
        }
    ) { scaffoldPadding ->
        scaffoldModifier =
            if (WindowInsets.isCompactWidth()) Modifier.padding(top = scaffoldPadding.calculateTopPadding()).imePadding() else Modifier.padding(scaffoldPadding)

        // While loading, the NavHost is not composed at all, so no destination exists yet.
        if (uiState.value.isLoading)
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
        else
            NavigationWidget(scaffoldModifier, routeState.value, uiState.value, navController)
    }

    OnLifecycleEvent { _, event ->

        if (event == Lifecycle.Event.ON_START)
            // Runs on every start, including each return from the background.
            model.onStart()

    }

    MainScreenEffects(model, navController)

}

@Composable
fun NavigationWidget(
    scaffoldModifier: Modifier,
    routeState: RouteState,
    uiState: MainScreenState,
    navController: NavHostController
) {
    CompositionLocalProvider(routeStateLocal provides routeState) {
        // Until isWide is known, nothing is drawn here, not even the NavHost.
        uiState.isWide?.let {

            // remember has no key, so the first non-null isWide is kept for as long as this stays
            // composed, and later changes in uiState are ignored.
            val isWide by remember { mutableStateOf(it) }

            NavHost(
                navController,
                startDestination = MainTab.Settings.route,
                modifier = Modifier.fillMaxSize()
            ) {

                navDestinations(scaffoldModifier, navController, isWide)
                dialogDestinations(navController, isWide)

            }

        }
    }
}

fun NavGraphBuilder.adaptiveDialogScreen(
    route: String,
    arguments: List<NamedNavArgument> = emptyList(),
    fullScreenModifier: Modifier,
    contentComposable: @Composable (Modifier) -> Unit,
) {
    // The choice between dialog and full screen is made once, when the graph is built; tablets get
    // the padded, rounded content and ignore fullScreenModifier.
    if (isTablet())
        dialog(route, arguments = arguments) {
            contentComposable(
                Modifier
                    .padding(vertical = spacing(5))
                    .clip(RoundedCornerShape(spacing(2)))
            )
        }
    else
        composable(route, arguments = arguments) { contentComposable(fullScreenModifier) }
}
