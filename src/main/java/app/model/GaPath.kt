/*
 * Ordered list of GaOperation values, encoded by GaPathSerializer.
 */
package app.model

import app.serializer.GaPathSerializer
import kotlinx.serialization.Serializable

@Serializable(with = GaPathSerializer::class)
data class GaPath(
    val operationsList: List<GaOperation> = emptyList()
)
