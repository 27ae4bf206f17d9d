/*
 * Forwards each thickness value to setBrushThickness on the controller captured at construction.
 */
package de.peltetro.lookup.ui.reader

import app.reader.annotation.GraphicAnnotationController

internal class SetBrushThicknessRef(
    private val receiver: GraphicAnnotationController,
) : (Int) -> Unit {
    override fun invoke(thickness: Int) = receiver::setBrushThickness.invoke(thickness)
}
