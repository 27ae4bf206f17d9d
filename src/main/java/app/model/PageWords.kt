/*
 * A serializable holder for a list of PdfWord values.
 */
package app.model

import kotlinx.serialization.Serializable

@Serializable
data class PageWords(
    val words: List<PdfWord>
)
