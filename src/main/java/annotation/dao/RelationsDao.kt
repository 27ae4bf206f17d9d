/*
 * Room access to the relations table of SearchHistoryEntity rows, which are observed as a Flow and
 * changed by suspend writes.
 */
package annotation.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import entity.SearchHistoryEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface RelationsDao {
    /**
     * Rows whose key already exists are skipped, so existing entries stay.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertRelations(vararg relations: SearchHistoryEntity)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateRelations(vararg relations: SearchHistoryEntity)

    @Query("SELECT * FROM relations")
    fun getAllRelations(): Flow<List<SearchHistoryEntity>>

    /**
     * An empty array deletes nothing.
     */
    @Query("DELETE FROM relations WHERE id in (:ids)")
    suspend fun deleteRelationsByIds(ids: LongArray)
}
