/*
 * Adapts AnnotationStyleController.setOpacity into an (Int) -> Unit callback and passes the value
 * through unchanged.
 */
package de.peltetro.lookup.ui.reader

import pdf.AnnotationStyleController

class OpacityBinding(
    private val controller: AnnotationStyleController
) : (Int) -> Unit {

    override fun invoke(value: Int) = applyOpacity(value)

    fun applyOpacity(value: Int) {
        controller.setOpacity(value)
    }
}
