/*
 * Adapts GraphicAnnotationController.setBrushOpacity into an (Int) -> Unit callback and forwards
 * each value to the controller unchanged.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.GraphicAnnotationController

class BrushOpacityBinding(
    private val controller: GraphicAnnotationController
) : (Int) -> Unit {

    override fun invoke(value: Int) = applyBrushOpacity(value)

    fun applyBrushOpacity(value: Int) {
        controller.setBrushOpacity(value)
    }
}
