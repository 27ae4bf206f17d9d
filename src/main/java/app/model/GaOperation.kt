package app.model

import kotlinx.serialization.Serializable

/**
 * One point of a drawn path, in page coordinates.
 */
@Serializable
data class GaOperation(
    val x: Float,
    val y: Float
)
