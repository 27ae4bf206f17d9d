package app.lookup.domain

import app.model.Category2
import app.model.CategoryClientState
import app.model.DocumentLinkData
import kotlinx.coroutines.flow.Flow
import result.Result

/**
 * Repository for entries.
 */
public interface EntryRepository {
    /**
     * Observes the full category list.
     */
    public fun observeAll(): Flow<List<Category2>?>

    /**
     * Observes document links for an item by identifier.
     */
    public fun observeByItem(id: Long): Flow<List<DocumentLinkData>?>

    /**
     * Observes a single category by identifier.
     */
    public fun observeById(id: Long): Flow<Category2?>

    /**
     * Fetches entries by name.
     */
    public suspend fun fetchByName(name: String): Result<Unit>

    /**
     * Inserts an entry.
     */
    public suspend fun insertEntry(entry: Category2)

    /**
     * Deletes an entry.
     */
    public suspend fun deleteEntry(entry: Category2)

    /**
     * Clears entries.
     */
    public suspend fun clearEntries()

    /**
     * Updates the name of an entry.
     */
    public suspend fun updateName(card: Category2, email: String): Result<Unit>

    /**
     * Inserts a batch of entries.
     */
    public suspend fun insertAll(entries: List<CategoryClientState>)

    /**
     * Observes the entries.
     */
    public fun observeEntries(): Flow<List<Category2>>

    /**
     * Observes ids for an item.
     */
    public fun observeIdsForItem(id: Long): Flow<List<Long>>

    /**
     * Replaces the ids for an item.
     */
    public suspend fun replaceIds(id: Long, itemIds: List<Long>)
}
