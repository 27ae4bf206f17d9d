/*
 * Room access to the installations table: reads come back as Flows that emit again whenever the
 * table changes, and writes are suspend calls. Both insert methods replace a row that has the same
 * key, so inserting also serves as updating.
 */
package annotation.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import entity.InstallationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface InstallationsDao {
    @Query("SELECT * FROM installations")
    fun getInstallations(): Flow<List<InstallationEntity>>

    /**
     * REPLACE overwrites an existing row with the same key, so the repository's updates of a
     * pak's state are stored.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertInstallation(anyInstallation: InstallationEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertInstallations(vararg anyInstallation: InstallationEntity)

    @Delete
    suspend fun deleteInstallation(installation: InstallationEntity)

    @Query("DELETE FROM installations")
    suspend fun deleteInstallations()

    /**
     * Emits null while no row has this skey.
     */
    @Query("SELECT * FROM installations WHERE skey = :key")
    fun getInstallationByKey(key: String): Flow<InstallationEntity?>
}
