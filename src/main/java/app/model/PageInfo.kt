package app.model

import kotlinx.serialization.Serializable

/**
 * One page of a version as listed in its version data: the page id, the media uri of the page
 * file when it is a media page ("media://<id>"), and the page size in PDF points.
 */
@Serializable
data class PageInfo(
    val id: Long,
    val uri: String? = null,
    val size: PageSize
)

/**
 * Width and height of a page in PDF points.
 */
@Serializable
data class PageSize(
    val width: Float,
    val height: Float
)
