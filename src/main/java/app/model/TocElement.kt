/*
 * Recursive table-of-contents node holding a target page, a caption and its child nodes,
 * serialized under a fixed name.
 */
package app.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("de.peltetro.lookup.domain.model.TocElement")
data class TocElement(
    val pageDst: Int,
    val caption: String,
    val inners: List<TocElement>,
    val fromPageStart: Boolean?
)
