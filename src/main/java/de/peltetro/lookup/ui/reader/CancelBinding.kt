/*
 * Adapts AnnotationInputController.cancel into a no-argument callback for cancelling annotation
 * input.
 */
package de.peltetro.lookup.ui.reader

import pdf.AnnotationInputController

class CancelBinding(
    private val controller: AnnotationInputController
) : () -> Unit {

    override fun invoke() = cancelInput()

    fun cancelInput() {
        controller.cancel()
    }
}
