/*
 * Adapts TextStyleController.setBorderColor into an (Int) -> Unit callback and passes the value
 * through unchanged.
 */
package de.peltetro.lookup.ui.reader

import pdf.TextStyleController

class BorderColorBinding(
    private val controller: TextStyleController
) : (Int) -> Unit {

    override fun invoke(value: Int) = applyBorderColor(value)

    fun applyBorderColor(value: Int) {
        controller.setBorderColor(value)
    }
}
