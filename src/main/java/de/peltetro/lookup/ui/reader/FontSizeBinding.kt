/*
 * Adapts TextStyleController.setFontSize into an (Int) -> Unit callback and passes the value
 * through unchanged.
 */
package de.peltetro.lookup.ui.reader

import pdf.TextStyleController

class FontSizeBinding(
    private val controller: TextStyleController
) : (Int) -> Unit {

    override fun invoke(value: Int) = applyFontSize(value)

    fun applyFontSize(value: Int) {
        controller.setFontSize(value)
    }
}
