package app.model

import kotlinx.serialization.Serializable

/**
 * The version data of a document version (its data.json): all pages of the document in order,
 * the table of contents, the number of the first page, which page labels start from, and the
 * links placed on the pages.
 */
@Serializable
data class FolderData(
    val pages: List<PageInfo>,
    val contents: List<TocElement> = emptyList(),
    val startPage: Int? = null,
    val links: List<PageLink> = emptyList()
)
