/*
 * Serializes a GaPath as nothing but the list of its GaOperation values. Both directions delegate
 * to the single list serializer, so a path and a bare list of operations have the same shape.
 */
package app.serializer

import app.model.GaOperation
import app.model.GaPath
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Writes a drawing path as the bare list of its operations, without a wrapping object.
 */
@OptIn(ExperimentalSerializationApi::class)
object GaPathSerializer : KSerializer<GaPath> {
    private val operations = ListSerializer(GaOperation.serializer())

    /**
     * Reuses the list's descriptor under the name GaPath, so formats see a list, which matches
     * what serialize writes.
     */
    override val descriptor: SerialDescriptor = SerialDescriptor("GaPath", operations.descriptor)

    override fun serialize(encoder: Encoder, value: GaPath) {
        encoder.encodeSerializableValue(operations, value.operationsList)
    }

    override fun deserialize(decoder: Decoder): GaPath =
        GaPath(decoder.decodeSerializableValue(operations))
}
