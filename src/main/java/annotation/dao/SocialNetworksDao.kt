package annotation.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.model.entity.SocialNetworkEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SocialNetworksDao {
    @Query("SELECT * FROM social_networks")
    fun getSocialNetworks(): Flow<List<SocialNetworkEntity>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertSocialNetworks(anyInstallation: List<SocialNetworkEntity>)

    @Query("DELETE FROM social_networks WHERE id in (:ids)")
    suspend fun deleteByIds(ids: LongArray)

    /**
     * Delete and insert commit together, so a failed insert leaves the deleted row in place.
     */
    @Transaction
    suspend fun replace(socialNetworks: List<SocialNetworkEntity>, id: Long?) {
        // A null id passes an empty list, so nothing is deleted and IGNORE keeps rows whose key
        // already exists.
        if (id == null) {
            deleteByIds(longArrayOf())
        } else {
            deleteByIds(longArrayOf(id))
        }

        insertSocialNetworks(socialNetworks)
    }

    @Query("SELECT * FROM social_networks WHERE id = :id")
    fun getSocialNetwork(id: Long): Flow<SocialNetworkEntity>
}
