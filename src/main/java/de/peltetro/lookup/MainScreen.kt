/*
 * Builds the app's main screen: a scaffold whose bottom bar holds one tab per entry of a list
 * built from the view model's state, and whose content is either a progress spinner during
 * migration or the navigation host. A destination listener copies each route change into saveable
 * route state, which NavigationWidget hands down through a composition local. The login flag from
 * the state gates the whole NavHost and sets the start of the "account" graph.
 * adaptiveDialogScreen lets graph entries open as dialogs on tablets and as full screens
 * elsewhere.
 */
package de.peltetro.lookup

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.dialog
import androidx.navigation.compose.rememberNavController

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
    modifier: Modifier = Modifier,
) {
    // Observed as state, so every navigation recomposes the bar with the new route.
    val navBackStackEntry by navController.currentBackStackEntryAsState()

    val route = navBackStackEntry?.destination?.route

    // The bar shows only on a tab's own route or a route nested under it. "Nested" means the route
    // contains the tab route followed by "/". Any other destination fades the bar out, as does a
    // migration in progress.
    AnimatedVisibility(
        visible = showBottomNav && items.any { route == it.route || (route?.contains("${it.route}/") == true) },
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // The background colour is drawn at half alpha with no elevation. Its height comes from a
        // dimension resource, not from the Material default.
        BottomNavigation(
            modifier = modifier
                .tabBarStyle()
                .height(dimensionResource(R.dimen.tabbar_height)),
            backgroundColor = colorResource(R.color.tabbar_color).copy(alpha = 0.5f),
            elevation = 0.dp
        ) {
            items.forEach { screen ->

                val label = stringResource(
                    when (screen) {
                        // This `when` is an expression, so it must cover every MainTab. Adding a
                        // tab needs a label branch here.
                        MainTab.Library -> R.string.title_library
                        MainTab.News -> R.string.title_news
                        MainTab.ActivationCodes -> R.string.title_activation
                        MainTab.Account -> R.string.title_account
                        MainTab.Menu -> R.string.title_menu
                    }
                )
                // Uses the same test as the visibility check, so a nested route such as a detail
                // page keeps its parent tab highlighted and filled.
                val selected = route == screen.route || route?.contains("${screen.route}/") == true

                BottomNavigationItem(
                    icon = {

                        Icon(
                            painter = painterResource(if (selected) screen.filledIconRes else screen.outlineIconRes),
                            tint = if (selected) colorResource(R.color.fake_black) else colorResource(R.color.fake_white),
                            contentDescription = label,
                            modifier = Modifier.size(30.dp)
                        )
                    },
                    label = null,
                    selected = selected,
                    onClick = {
                        if (screen.route != route) {
                            // The click is skipped only when the route already equals the tab
                            // route exactly. From a nested route, tapping the same tab still
                            // navigates back to the tab root.
                            navController.navigate(screen.route) {
                                // Pops everything down to and including the graph's start
                                // destination, so switching tabs does not pile up back-stack
                                // entries.
                                popUpTo(navController.graph.startDestinationId) {
                                    inclusive = true
                                }
                                // Stops a second copy of the destination being pushed when it is
                                // already on top. restoreState brings back any state saved for
                                // that route.
                                launchSingleTop = true
                                restoreState = true
                            }
                        }
                    },
                )
            }
        }
    }

}

/**
 * Holds an empty RouteState for any reader composed outside NavigationWidget's provider.
 */
private val routeStateLocal = compositionLocalOf { RouteState() }


@Composable
fun MainScreen(model: MainScreenViewModel = hiltViewModel()) {
    val navController = rememberNavController()

    // Kept saveable so the current and previous route survive recreation.
    val routeState = rememberSaveable { mutableStateOf(RouteState()) }
    DisposableEffect(Unit) {
        // Each change stores the new destination's route together with the old state's
        // currentRoute, giving one step of history. The arguments are ignored.
        val routeListener = NavController.OnDestinationChangedListener { _, destination, arguments ->
            routeState.value = RouteState(destination.route, routeState.value.currentRoute)
        }
        navController.addOnDestinationChangedListener(routeListener)
        // Removing the listener on dispose stops it from writing into state after this screen
        // leaves composition.
        onDispose { navController.removeOnDestinationChangedListener(routeListener) }
    }

    // The flags below are read through .value inside composition, so any state change rebuilds the
    // tab list and content.
    val uiState = model.uiState.collectAsStateWithLifecycle()

    // Tab order is fixed: Library first, the optional tabs next, Account and Menu always last.
    // The list is rebuilt on each recomposition from the current flags.
    val items = buildList {
        add(MainTab.Library)
        if (uiState.value.enableNews)
            add(MainTab.News)
        if (uiState.value.enableActivationCodes)
            add(MainTab.ActivationCodes)
        add(MainTab.Account)
        add(MainTab.Menu)
    }

    // Assigned by the scaffold content once its padding is known
    lateinit var scaffoldModifier: Modifier

    // Navigation bar insets are applied to the whole scaffold, so the bottom bar sits above the
    // system bar.
    Scaffold(
        modifier = Modifier.navigationBarsPadding(),
        bottomBar = {
            LookUpBottomNavigation(
                navController = navController,
                items = items,
                showBottomNav = !uiState.value.isMigrationInProgress
            )
        }
    ) { scaffoldPadding ->
        // Remembered, and keyed only on the padding it uses: imePadding is a new modifier on every
        // call, and a new modifier makes the graph new.
        val isCompactWidth = WindowInsets.isCompactWidth()
        // On compact width, only the top padding is used. The bottom inset is replaced by
        // imePadding so content moves with the keyboard. Example: with top 56dp and bottom 64dp,
        // only a change to the 56dp creates a new modifier.
        scaffoldModifier = remember(isCompactWidth, if (isCompactWidth) scaffoldPadding.calculateTopPadding() else scaffoldPadding) {
            if (isCompactWidth) Modifier.padding(top = scaffoldPadding.calculateTopPadding()).imePadding() else Modifier.padding(scaffoldPadding)
        }

        // While migrating, the NavHost is not composed at all, so no destination exists yet.
        if (uiState.value.isMigrationInProgress)
            // During migration the bottom bar is hidden too, because showBottomNav is false, so
            // this spinner fills the screen.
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
            // Runs each time the lifecycle reaches ON_START, including a return from the
            // background, not only the first launch.
            model.onStart()

    }

    // Receives the same view model and the controller that the NavHost uses.
    MainScreenEffects(model, navController)

}

@Composable
fun NavigationWidget(
    scaffoldModifier: Modifier,
    routeState: RouteState,
    uiState: MainScreenState,
    navController: NavHostController
) {
    // Every destination composed inside the graph sees the latest routeState through
    // routeStateLocal.
    CompositionLocalProvider(routeStateLocal provides routeState) {
        // Until isLoggedIn is known, nothing is drawn here, not even the NavHost.
        uiState.isLoggedIn?.let {

            // The graph reads the login state when it is built (the account graph's start).
            val isLoggedIn = rememberUpdatedState(it)
            // Kept across recompositions: a new builder would make NavHost build its graph again.
            val graph = remember(scaffoldModifier) {
                // The builder is made again only when scaffoldModifier changes. Login changes
                // reach it through the isLoggedIn state object instead of a new builder.
                NavHostContent(scaffoldModifier, navController, 0, isLoggedIn)
            }

            // Library is the start destination, which is also the target of popUpTo in the bottom
            // bar.
            NavHost(
                navController,
                startDestination = MainTab.Library.route,
                modifier = Modifier.fillMaxSize(),
                builder = graph
            )
            // A login or logout moves the account tab's start in the graph NavHost holds, so a graph
            // built later is equal to it and keeps the back stack.
            LaunchedEffect(it) {
                (navController.graph.findNode("account") as NavGraph).setStartDestination(if (it) "account/account" else "account/login")
            }

        }
    }
}

fun NavGraphBuilder.adaptiveDialogScreen(
    route: String,
    arguments: List<NamedNavArgument> = emptyList(),
    modifier: Modifier,
    contentComposable: @Composable (Modifier) -> Unit,
) {
    // The choice between dialog and full screen is made once, when the graph is built; tablets get
    // the padded, rounded content and ignore modifier.
    if (isTablet())
        // On tablets the route is a dialog destination, so it opens over the current screen and
        // does not replace it.
        dialog(route, arguments = arguments) {
            // The dialog content gets vertical spacing and rounded clipping in place of the
            // caller's modifier.
            contentComposable(
                Modifier
                    .padding(vertical = spacing(5))
                    .clip(RoundedCornerShape(spacing(2)))
            )
        }
    else
        composable(route, arguments = arguments) { contentComposable(modifier) }
}
