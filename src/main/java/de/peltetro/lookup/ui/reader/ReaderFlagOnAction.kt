package de.peltetro.lookup.ui.reader

/**
 * Responsibility: Calls closeAnnotationCreationAlertForUnauthorizedUser on the view model with true.
 */
internal class ReaderFlagOnAction(private val viewModel: ReaderViewModel) : () -> Unit {
    /**
     * Holds only the view model, so one instance can be reused for every call.
     */
    override fun invoke() {
        applyTrue()
    }

    private fun applyTrue() {
        viewModel.closeAnnotationCreationAlertForUnauthorizedUser(true)
    }
}
