/*
 * Like MainTabCallback, invoking it passes MAIN to the tab listener.
 */
package pdf.widget

private class ReturnToMainTabCallback(private val onTabSelected: (PanelTab) -> Unit) : () -> Unit {
    override fun invoke() {
        select()
    }

    private fun select() = onTabSelected(PanelTab.MAIN)
}
