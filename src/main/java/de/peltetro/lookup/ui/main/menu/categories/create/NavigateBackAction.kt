package de.peltetro.lookup.ui.main.menu.categories.create

import androidx.navigation.NavController

internal class NavigateBackAction(
    private val navController: NavController
) : () -> Unit {
    /**
     * Top bar back handler; the same navigateUp call follows a successful create.
     */
    override fun invoke() = navigateBack()

    private fun navigateBack() {
        navController.navigateUp()
    }
}
