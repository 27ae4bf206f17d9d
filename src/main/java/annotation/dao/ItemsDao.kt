/*
 * Stores and reads items through Room: a Flow over the whole table, plus suspend calls to insert,
 * fetch, delete and mark an item read.
 */
package annotation.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import entity.Item
import kotlinx.coroutines.flow.Flow

@Dao
interface ItemsDao {
    /**
     * An item with an existing key is overwritten by the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertItems(vararg items: Item)

    @Transaction
    @Query("SELECT * FROM items WHERE item_id = :itemId")
    suspend fun getItem(itemId: Long): Item?

    @Query(
        "SELECT * FROM items"
    )
    fun observeItems(): Flow<List<Item>>

    /**
     * An empty array matches no row and deletes nothing.
     */
    @Query("DELETE FROM items WHERE item_id IN (:itemIds)")
    suspend fun deleteItemsByIds(itemIds: LongArray)

    /**
     * Marks the item as read; an unknown id changes nothing.
     */
    @Query("UPDATE items SET isFresh = 0 WHERE item_id = :itemId")
    suspend fun markItemRead(itemId: Long)

}
