package app.model

import kotlinx.serialization.Serializable

/**
 * One point of a drawn path, in page coordinates; [moveTo] starts a new stroke there instead of
 * drawing a line to it.
 */
@Serializable
data class GaOperation(
    val x: Float,
    val y: Float,
    val moveTo: Boolean = false
)
