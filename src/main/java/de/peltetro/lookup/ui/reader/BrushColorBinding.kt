/*
 * Adapts GraphicAnnotationController.setBrushColor into an (Int) -> Unit callback, so UI code can
 * set the brush color without holding the controller.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.GraphicAnnotationController

class BrushColorBinding(
    private val controller: GraphicAnnotationController
) : (Int) -> Unit {

    override fun invoke(value: Int) = applyBrushColor(value)

    fun applyBrushColor(value: Int) {
        controller.setBrushColor(value)
    }
}
