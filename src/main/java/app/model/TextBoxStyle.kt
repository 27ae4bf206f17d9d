package app.model

import kotlinx.serialization.Serializable

/**
 * How a text box is drawn: its font size and border thickness in page points, its colours as
 * ARGB; a border of thickness 0 and a background of colour 0 are not drawn.
 */
@Serializable
data class TextBoxStyle(
    val fontSize: Int = 14,
    val fontColor: Int = 0xFF000000.toInt(),
    val borderThickness: Int = 0,
    val borderColor: Int = 0xFF000000.toInt(),
    val backgroundColor: Int = 0,
)
