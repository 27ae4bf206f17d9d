/*
 * Adapts AnnotationStyleController.setColor into an (Int) -> Unit callback and passes the value
 * through unchanged.
 */
package de.peltetro.lookup.ui.reader

import pdf.AnnotationStyleController

class ColorBinding(
    private val controller: AnnotationStyleController
) : (Int) -> Unit {

    override fun invoke(value: Int) = applyColor(value)

    fun applyColor(value: Int) {
        controller.setColor(value)
    }
}
