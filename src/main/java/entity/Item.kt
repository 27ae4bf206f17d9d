package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One news item, row of table items. filterVersion and filterCategory limit it to readers of a
 * version or a category; isFresh stays true until the item has been read.
 */
@Entity(tableName = "items")
data class Item(
    @PrimaryKey @ColumnInfo(name = "item_id") val id: Long,
    val date: Long,
    val title: String?,
    val body: String?,
    val filterVersion: Long?,
    val filterCategory: Long?,
    val isFresh: Boolean,
)
