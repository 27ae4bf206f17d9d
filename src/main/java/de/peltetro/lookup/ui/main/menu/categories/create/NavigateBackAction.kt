package de.peltetro.lookup.ui.main.menu.categories.create

import v5.m_2

internal class NavigateBackAction(
    private val navController: m_2
) : () -> Unit {
    /**
     * Top bar back handler; the same X call follows a successful create.
     */
    override fun invoke() = navigateBack()

    private fun navigateBack() {
        navController.X()
    }
}
