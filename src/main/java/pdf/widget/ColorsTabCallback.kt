/*
 * Turns a tab listener into a no-argument action selecting COLORS.
 */
package pdf.widget

private class ColorsTabCallback(private val onTabSelected: (PanelTab) -> Unit) : () -> Unit {
    override fun invoke() {
        select()
    }

    private fun select() = onTabSelected(PanelTab.COLORS)
}
