/*
 * Builds the phone layout of the menu screen: a scaffold with a shared title bar, whose body is a
 * scrollable column of entries followed by a rate-us prompt. Each entry navigates to a fixed route
 * string through the NavController, except support, which opens a mail link through the context.
 */
package menu

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import ui.list.ListDivider
import ui.list.ListItem
import de.peltetro.lookup.ui.main.menu.MenuScreenViewModel
import components.ScreenScaffold
import de.peltetro.lookup.ui.util.openUri
import de.peltetro.physician.R

@Composable
internal fun MenuScreenPhone(modifier: Modifier = Modifier, navController: NavController, model: MenuScreenViewModel = hiltViewModel()) {
    ScreenScaffold(
        modifier = modifier,
        titleBar = MenuScreenPhoneSingletons.titleBar,
    ) {
        // This shadows the parameter, so the caller's modifier styles only the scaffold while the
        // entries get vertical scrolling.
        val modifier = Modifier.verticalScroll(rememberScrollState())
        MenuEntries(modifier, navController)
        // Gets the view model from Hilt, which by default is scoped to this screen's navigation
        // back-stack entry.
        RateUsPrompt(model)
    }
}

/**
 * The menu's entries, each leading to its screen; support opens a mail to the support address.
 */
@Composable
internal fun MenuEntries(modifier: Modifier, navController: NavController) {
    // Read during composition, because the support click lambda runs outside composition, where
    // LocalContext cannot be read.
    val context = LocalContext.current
    Column(modifier = modifier) {
        // Each route string must match a destination in the NavController's graph, or navigate
        // throws.
        ListItem(
            title = stringResource(id = R.string.menu_language),
            onClick = { navController.navigate("menu/languages") },
        )
        ListDivider()
        ListItem(
            title = stringResource(id = R.string.menu_categories),
            onClick = { navController.navigate("menu/categories") },
        )
        ListDivider()
        ListItem(
            title = stringResource(id = R.string.menu_theme),
            onClick = { navController.navigate("menu/theme") },
        )
        ListDivider()
        ListItem(
            title = stringResource(id = R.string.menu_download_manager),
            onClick = { navController.navigate("menu/downloadManager") },
        )
        ListDivider()
        ListItem(
            title = stringResource(id = R.string.menu_legal),
            onClick = { navController.navigate("menu/legal") },
        )
        ListDivider()
        ListItem(
            title = stringResource(id = R.string.menu_about),
            onClick = { navController.navigate("menu/about") },
        )
        ListDivider()
        ListItem(
            title = stringResource(id = R.string.menu_support),
            onClick = { context.openUri("mailto:support@contact.example") },
        )
        // The trailing divider also closes off the last entry.
        ListDivider()
    }
}
