package annotation.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import entity.SocialNetworkEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SocialNetworksDao {
    @Query("SELECT * FROM social_networks")
    fun getSocialNetworks(): Flow<List<SocialNetworkEntity>>

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertSocialNetworks(anyInstallation: List<SocialNetworkEntity>)

    @Query("DELETE FROM social_networks WHERE id in (:ids)")
    suspend fun deleteByIds(ids: LongArray)

    @Query("DELETE FROM social_networks")
    suspend fun deleteAll()

    /**
     * Delete and insert commit together, so a failed insert leaves the deleted rows in place.
     */
    @Transaction
    suspend fun replace(socialNetworks: List<SocialNetworkEntity>, id: Long?) {
        // The table holds the one provider list of the reader, so the new list replaces all
        // stored rows whatever the account id.
        deleteAll()

        insertSocialNetworks(socialNetworks)
    }

    @Query("SELECT * FROM social_networks WHERE id = :id")
    fun getSocialNetwork(id: Long): Flow<SocialNetworkEntity>
}
