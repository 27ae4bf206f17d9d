/*
 * Applies a scale, then a translation, to each axis on its own; the default values give the
 * identity mapping.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class GaMatrix(
    val scaleX: Float = 1f,
    val scaleY: Float = 1f,
    val translateX: Float = 0f,
    val translateY: Float = 0f
) {
    fun transformX(x: Float): Float {
        // With scaleX 2 and translateX 5, x = 3 maps to 11.
        return this.scaleX * x + this.translateX
    }

    fun transformY(y: Float): Float {
        return this.scaleY * y + this.translateY
    }
}
