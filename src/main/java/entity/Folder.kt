/*
 * Converts a statistics record between the app's StatisticsRecord, the stored row and the
 * StatisticsRecordDTO used for upload. fromRecord builds a row from a record, and toDto turns a
 * stored row back into the upload form.
 */
package entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.dto.StatisticsRecordDTO
import app.model.DocumentAction
import app.model.StatisticsRecord
import java.util.Date

/**
 * One usage-statistics record waiting for upload, row of table folder. Rows are deleted once they
 * have been sent.
 */
@Entity(tableName = "folder")
data class Folder(
    @PrimaryKey(autoGenerate = true) val id: Long,
    val type: DocumentAction,
    val timestamp: Date,
    val param1: String?,
    val param2: String?,
    val param3: String?,
    val param4: String?,
    val param5: String?,
    val param6: String?,
) {
    /**
     * Copies every field except id, and timestamp becomes the DTO's time, so the local row id is
     * not part of what gets uploaded.
     */
    fun toDto(): StatisticsRecordDTO =
        StatisticsRecordDTO(
            type = type,
            time = timestamp,
            param1 = param1,
            param2 = param2,
            param3 = param3,
            param4 = param4,
            param5 = param5,
            param6 = param6,
        )

    companion object {
        // Keeps the record's id. Because id is autoGenerate, an id of 0 lets Room assign a new one
        // on insert, while any other value is written as given.
        fun fromRecord(record: StatisticsRecord): Folder =
            Folder(
                id = record.id,
                type = record.type,
                timestamp = record.timestamp,
                param1 = record.param1,
                param2 = record.param2,
                param3 = record.param3,
                param4 = record.param4,
                param5 = record.param5,
                param6 = record.param6,
            )
    }
}
