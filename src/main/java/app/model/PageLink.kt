package app.model

import kotlinx.serialization.Serializable

/**
 * A link placed on a page of a version, by the page number it sits on.
 */
@Serializable
data class PageLink(
    val page: Int
)
