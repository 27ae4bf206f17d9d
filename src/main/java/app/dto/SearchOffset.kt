package app.dto

import kotlinx.serialization.Serializable

/**
 * A matched range in a search hit's text; either field may be absent.
 */
@Serializable
data class SearchOffset(
    val start: Int? = null,
    val length: Int? = null,
)
