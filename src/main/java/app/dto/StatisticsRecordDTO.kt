package app.dto

import app.data.serializers.DateSerializer
import app.data.serializers.EventTypeSerializer
import app.model.DocumentAction
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * DTO for a statistics record.
 * @property type of statistics
 * @property time of statistics
 * @property param1 optional params that may be included, likewise param2 to param6
 */
@Serializable
data class StatisticsRecordDTO(
    @Serializable(with = EventTypeSerializer::class)
    val type: DocumentAction,
    @Serializable(with = DateSerializer::class)
    val time: Date,
    val param1: String?,
    val param2: String?,
    val param3: String?,
    val param4: String?,
    val param5: String?,
    val param6: String?
)
