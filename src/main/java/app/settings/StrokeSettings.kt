package app.settings

import kotlinx.serialization.Serializable

/**
 * The brush last used for graphic annotations: line thickness, opacity and colour (ARGB).
 */
@Serializable
data class StrokeSettings(
    val thickness: Int = 5,
    val opacity: Int = 100,
    val color: Int = 0xFF000000.toInt()
)
