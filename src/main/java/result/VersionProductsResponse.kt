package result

import app.dto.ShopProductDTO
import kotlinx.serialization.Serializable

/**
 * The shop products offered for a version.
 */
@Serializable
data class VersionProductsResponse(
    val products: List<ShopProductDTO>,
)
