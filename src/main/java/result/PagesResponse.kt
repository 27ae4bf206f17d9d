package result

import app.dto.IdNumberDTO
import kotlinx.serialization.Serializable

/**
 * The pages of a version: each page's id and its 1-based number.
 */
@Serializable
data class PagesResponse(
    val pages: List<IdNumberDTO>,
)
