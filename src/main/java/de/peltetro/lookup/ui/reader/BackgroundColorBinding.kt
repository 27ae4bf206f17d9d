/*
 * Adapts TextStyleController.setBackgroundColor into an (Int) -> Unit callback and passes the
 * value through unchanged.
 */
package de.peltetro.lookup.ui.reader

import pdf.TextStyleController

class BackgroundColorBinding(
    private val controller: TextStyleController
) : (Int) -> Unit {

    override fun invoke(value: Int) = applyBackgroundColor(value)

    fun applyBackgroundColor(value: Int) {
        controller.setBackgroundColor(value)
    }
}
