/*
 * Moves the reader to the fixed page, then refreshes pages and clears any pending jump, in that
 * order.
 */
package de.peltetro.lookup.ui.reader

private class JumpToPageAndRefresh(
    private val viewModel: ReaderViewModel,
    private val page: Int,
) : () -> Unit {
    override fun invoke() {
        viewModel.goToPage(page)
        viewModel.navigationActions.refreshPages()
        viewModel.navigationActions.clearPendingJump()
    }
}
