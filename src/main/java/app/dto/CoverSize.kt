/*
 * Serializable enum of cover sizes; each constant is encoded as its own name.
 */
package app.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.data.model.remote.dto.CoverSize")
enum class CoverSize {
    BIG,
    SMALL,
    IPAD_BIG,
    DESKTOP_SMALL,
    DESKTOP,
}
