package result

import kotlinx.serialization.Serializable

/**
 * The address under which a page of a version can be shared.
 */
@Serializable
data class PageSharingResponse(
    val url: String,
)
