package annotation.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.model.entity.RelationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface RelationsDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertRelations(relations: Array<RelationEntity>)

    /**
     * REPLACE resolves constraint clashes during the update by replacing the conflicting row.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateRelations(relations: Array<RelationEntity>)

    @Query("SELECT * FROM relations")
    fun getAllRelations(): Flow<List<RelationEntity>>

    /**
     * An empty array matches no rows.
     */
    @Query("DELETE FROM relations WHERE id in (:ids)")
    suspend fun deleteRelationsByIds(ids: LongArray)
}
