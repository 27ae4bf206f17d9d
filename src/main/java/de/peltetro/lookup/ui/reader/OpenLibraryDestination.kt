/*
 * Navigates to the route that MainTab builds from the view model's version id, read each time it
 * is invoked.
 */
package de.peltetro.lookup.ui.reader

import androidx.navigation.NavController
import de.peltetro.lookup.MainTab

internal class OpenLibraryDestination(
    private val navController: NavController,
    private val viewModel: ReaderViewModel,
) : () -> Unit {
    override fun invoke() = navController.navigate(MainTab.printShopRoute(viewModel.versionId))
}
