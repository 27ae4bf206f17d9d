/*
 * Adapts TextStyleController.setFontColor into an (Int) -> Unit callback and passes the value
 * through unchanged.
 */
package de.peltetro.lookup.ui.reader

import pdf.TextStyleController

class FontColorBinding(
    private val controller: TextStyleController
) : (Int) -> Unit {

    override fun invoke(value: Int) = applyFontColor(value)

    fun applyFontColor(value: Int) {
        controller.setFontColor(value)
    }
}
