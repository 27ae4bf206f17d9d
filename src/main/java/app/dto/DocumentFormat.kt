/*
 * Serializable enum of document formats; each constant is encoded as its own name.
 */
package app.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.DocumentFormat")
enum class DocumentFormat {
    PDF,
    SVG,
    EPUB,
}
