/*
 * Lists every ThemeMode as a checkable row and hands a tap to ThemesViewModel.select. The
 * checkmark follows the model's themeMode flow, so it moves once the preferences report the new
 * value, not on the tap itself.
 */
package de.peltetro.lookup.ui.main.menu.theme

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import app.settings.ThemeMode
import components.ScreenScaffold
import components.ScreenTopBar
import de.peltetro.lookup.ui.util.collectAsState
import de.peltetro.physician.R
import ui.list.ListDivider
import ui.list.ListItemWithCheckmark

/**
 * The theme choice: follow the system, light or dark; the chosen one is checked.
 */
@Composable
fun ThemesScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: ThemesViewModel = hiltViewModel(),
) {
    // Null until the preferences first emit, so no row is checked in that moment.
    val selected by model.themeMode.collectAsState()
    ScreenScaffold(
        modifier = modifier,
        topBar = { ScreenTopBar(title = stringResource(R.string.menu_theme), onBack = { navController.navigateUp() }) },
    ) {
        Column {
            // Rows come from the enum's entries, so a new mode gets a row automatically; the when
            // below is an expression and must stay exhaustive, so it will not compile until that
            // mode has a string.
            ThemeMode.entries.forEach { mode ->
                ListItemWithCheckmark(
                    title = stringResource(
                        when (mode) {
                            ThemeMode.SYSTEM -> R.string.theme_system
                            ThemeMode.LIGHT -> R.string.theme_light
                            ThemeMode.DARK -> R.string.theme_dark
                        }
                    ),
                    checked = mode == selected,
                    onClick = { model.select(mode) },
                )
                ListDivider()
            }
        }
    }
}
