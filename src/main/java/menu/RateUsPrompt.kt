package menu

import androidx.compose.material.AlertDialog
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import de.peltetro.lookup.ui.main.menu.MenuScreenViewModel
import de.peltetro.lookup.ui.util.collectAsState
import de.peltetro.lookup.ui.util.openUri
import de.peltetro.physician.R

/**
 * Asks the reader once to rate the app in the store, when the view model says it is time; the
 * prompt is recorded as shown as soon as it appears, so it never comes again.
 */
@Composable
internal fun RateUsPrompt(model: MenuScreenViewModel) {
    val due by model.showRateUs.collectAsState()
    var shown by remember { mutableStateOf(false) }
    LaunchedEffect(due) {
        if (due) {
            shown = true
            model.setRateUsShown()
        }
    }
    if (!shown) return
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = { shown = false },
        title = { Text(stringResource(R.string.rate_us_title)) },
        text = { Text(stringResource(R.string.rate_us_message)) },
        confirmButton = {
            TextButton(onClick = {
                shown = false
                context.openUri("market://details?id=${context.packageName}")
            }) { Text(stringResource(R.string.rate_us_rate)) }
        },
        dismissButton = {
            TextButton(onClick = { shown = false }) { Text(stringResource(R.string.pak_activation_not_now)) }
        },
    )
}
