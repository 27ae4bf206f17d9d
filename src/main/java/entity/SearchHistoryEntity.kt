package entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.model.RecentSearch

/**
 * One recent search query and when it was last run, row of table relations.
 */
@Entity(tableName = "relations")
data class SearchHistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val query: String,
    val timestamp: Long,
) {
    fun toRecentSearch(): RecentSearch =
        RecentSearch(
            id = id,
            query = query,
            timestamp = timestamp,
        )
}
