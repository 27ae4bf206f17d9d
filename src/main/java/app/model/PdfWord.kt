package app.model

import kotlinx.serialization.Serializable

/**
 * One word of a PDF page's text layer with the boxes it covers on the page (a word broken over a
 * line has more than one).
 */
@Serializable
data class PdfWord(
    val text: String,
    val boxes: List<BoundingBox>
)
