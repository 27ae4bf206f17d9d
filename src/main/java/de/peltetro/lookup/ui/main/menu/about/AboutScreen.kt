/*
 * Shows the app's name and, when the package manager reports one, the installed version name,
 * under a top bar that navigates up.
 */
package de.peltetro.lookup.ui.main.menu.about

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import components.ScreenScaffold
import components.ScreenTopBar
import de.peltetro.physician.R

/**
 * About the app: its name and the version installed.
 */
@Composable
fun AboutScreen(modifier: Modifier = Modifier, navController: NavController) {
    val context = LocalContext.current
    // Asks the package manager for this app's own package info with no flags; versionName may be
    // null.
    val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
    ScreenScaffold(
        modifier = modifier,
        topBar = { ScreenTopBar(title = stringResource(R.string.menu_about), onBack = { navController.navigateUp() }) },
    ) {
        Column(modifier = Modifier.padding(dimensionResource(R.dimen.space_big))) {
            Text(text = stringResource(R.string.app_name), style = MaterialTheme.typography.h6)
            // The version line is left out when versionName is null; otherwise it is formatted
            // into the about_version string.
            if (version != null) Text(text = stringResource(R.string.about_version, version))
        }
    }
}
