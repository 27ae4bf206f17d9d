/*
 * Adapts AnnotationStyleController.setThickness into an (Int) -> Unit callback and passes the
 * value through unchanged.
 */
package de.peltetro.lookup.ui.reader

import pdf.AnnotationStyleController

class ThicknessBinding(
    private val controller: AnnotationStyleController
) : (Int) -> Unit {

    override fun invoke(value: Int) = applyThickness(value)

    fun applyThickness(value: Int) {
        controller.setThickness(value)
    }
}
