package menu

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import components.ScreenScaffold
import de.peltetro.lookup.ui.main.menu.MenuScreenViewModel
import de.peltetro.lookup.ui.util.isTablet

/**
 * The menu tab: the phone layout, or on a tablet the tablet layout.
 */
@Composable
internal fun MenuScreen(modifier: Modifier = Modifier, navController: NavController) {
    if (isTablet()) {
        MenuScreenTablet(modifier, navController)
    } else {
        MenuScreenPhone(modifier, navController)
    }
}

/**
 * The menu on a tablet: the same entries as on a phone, in a column of limited width in the
 * middle of the screen.
 */
@Composable
internal fun MenuScreenTablet(modifier: Modifier = Modifier, navController: NavController, model: MenuScreenViewModel = hiltViewModel()) {
    ScreenScaffold(
        modifier = modifier,
        titleBar = MenuScreenTabletSingletons.titleBar,
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            MenuEntries(Modifier.widthIn(max = 600.dp).verticalScroll(rememberScrollState()), navController)
        }
        RateUsPrompt(model)
    }
}
