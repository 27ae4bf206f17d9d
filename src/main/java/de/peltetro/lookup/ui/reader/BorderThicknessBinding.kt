/*
 * Adapts TextStyleController.setBorderThickness into an (Int) -> Unit callback and passes the
 * value through unchanged.
 */
package de.peltetro.lookup.ui.reader

import pdf.TextStyleController

class BorderThicknessBinding(
    private val controller: TextStyleController
) : (Int) -> Unit {

    override fun invoke(value: Int) = applyBorderThickness(value)

    fun applyBorderThickness(value: Int) {
        controller.setBorderThickness(value)
    }
}
