/*
 * Lists the languages from the view model, each named in its own language, with a checkmark on the
 * language the app shows. A tap sends the language to the view model, which sets the app locale.
 */
package de.peltetro.lookup.ui.main.menu.language

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import components.ScreenScaffold
import components.ScreenTopBar
import de.peltetro.lookup.ui.util.collectAsState
import de.peltetro.physician.R
import java.util.Locale
import ui.list.ListDivider
import ui.list.ListItemWithCheckmark

/**
 * The languages the app offers, each under its own name; the one the app shows is checked.
 */
@Composable
fun LanguagesScreen(
    modifier: Modifier = Modifier,
    navController: NavController,
    model: LanguagesViewModel = hiltViewModel(),
) {
    // Null when no app locale is set, so no row is checked.
    val selected by model.selected.collectAsState()
    ScreenScaffold(
        modifier = modifier,
        topBar = { ScreenTopBar(title = stringResource(R.string.menu_language), onBack = { navController.navigateUp() }) },
    ) {
        Column {
            model.languages.forEach { language ->
                val locale = Locale(language.code)
                // The name comes from the language's own locale, for example "français" for
                // French. The first letter is then title-cased with that locale, which turns it
                // into "Français".
                ListItemWithCheckmark(
                    title = locale.getDisplayLanguage(locale).replaceFirstChar { it.titlecase(locale) },
                    checked = language == selected,
                    onClick = { model.select(language) },
                )
                // A divider follows every row, the last one included.
                ListDivider()
            }
        }
    }
}
