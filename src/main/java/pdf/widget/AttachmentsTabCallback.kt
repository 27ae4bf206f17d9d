/*
 * Wraps a tab listener as a no-argument action selecting ATTACHMENTS.
 */
package pdf.widget

private class AttachmentsTabCallback(private val onTabSelected: (PanelTab) -> Unit) : () -> Unit {
    override fun invoke() {
        select()
    }

    private fun select() = onTabSelected(PanelTab.ATTACHMENTS)
}
