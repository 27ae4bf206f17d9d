package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.dto.CategoryLibraryDTO

/**
 * A category of documents, row of table categories. remoteId is the server's id, null for a
 * category only kept on the device; isUserCategory marks the reader's own categories.
 */
@Entity(tableName = "categories")
data class Category(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "category_id") val id: Long,
    val remoteId: Long?,
    val orderliness: Int,
    val name: String,
    val isUserCategory: Boolean,
) {
    companion object {
        /**
         * A new row for a category of the library structure. These are the reader's own
         * categories kept on the server, so they are stored as user categories; the local id is
         * generated on insert.
         */
        fun fromDto(dto: CategoryLibraryDTO): Category =
            Category(
                id = 0,
                remoteId = dto.id,
                orderliness = dto.orderliness,
                name = dto.name,
                isUserCategory = true,
            )
    }
}
