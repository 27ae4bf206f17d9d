/*
 * An axis-aligned rectangle stored as a corner plus a size, and serialized through a custom
 * serializer.
 */
package app.model

import kotlinx.serialization.Serializable
import serialization.BoundingBoxSerializer

@Serializable(with = BoundingBoxSerializer::class)
data class BoundingBox(
    val minX: Float,
    val minY: Float,
    val width: Float,
    val height: Float
) {

    /**
     * These body properties are computed at construction, and data-class equality, hashing and
     * toString ignore them.
     */
    val maxX = minX + width
    val maxY = minY + height

    override fun toString(): String {
        return "Box(minX=$minX, minY=$minY, dX=$width, dY=$height)"
    }

    companion object
}
