package app.storage

import androidx.room.TypeConverter
import app.model.ExtendedLoadingStatus
import app.model.PageInfo
import java.util.Date
import kotlinx.serialization.json.Json

/**
 * Room type converters of the app database. Loading statuses and page infos are stored as JSON
 * text, dates as epoch milliseconds. Enums need none: Room stores them by name.
 */
class Converters {

    @TypeConverter
    fun fromExtendedLoadingStatus(value: ExtendedLoadingStatus?): String? =
        value?.let { Json.encodeToString(ExtendedLoadingStatus.serializer(), it) }

    @TypeConverter
    fun toExtendedLoadingStatus(value: String?): ExtendedLoadingStatus? =
        value?.let { Json.decodeFromString(ExtendedLoadingStatus.serializer(), it) }

    @TypeConverter
    fun fromPageInfo(value: PageInfo?): String? =
        value?.let { Json.encodeToString(PageInfo.serializer(), it) }

    @TypeConverter
    fun toPageInfo(value: String?): PageInfo? =
        value?.let { Json.decodeFromString(PageInfo.serializer(), it) }

    @TypeConverter
    fun fromDate(value: Date?): Long? = value?.time

    @TypeConverter
    fun toDate(value: Long?): Date? = value?.let { Date(it) }
}
