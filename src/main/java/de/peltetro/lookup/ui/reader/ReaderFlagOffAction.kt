package de.peltetro.lookup.ui.reader

/**
 * Responsibility: Calls closeAnnotationCreationAlertForUnauthorizedUser on the view model with false.
 */
internal class ReaderFlagOffAction(private val viewModel: ReaderViewModel) : () -> Unit {
    /**
     * Same as the on action, except the view model always receives false.
     */
    override fun invoke() {
        applyFalse()
    }

    private fun applyFalse() {
        viewModel.closeAnnotationCreationAlertForUnauthorizedUser(false)
    }
}
