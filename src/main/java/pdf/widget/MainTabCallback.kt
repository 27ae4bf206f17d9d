/*
 * Turns a tab listener into a no-argument action selecting MAIN.
 */
package pdf.widget

private class MainTabCallback(private val onTabSelected: (PanelTab) -> Unit) : () -> Unit {
    override fun invoke() {
        select()
    }

    private fun select() = onTabSelected(PanelTab.MAIN)
}
