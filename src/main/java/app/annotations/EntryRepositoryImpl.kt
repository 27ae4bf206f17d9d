package app.annotations

import androidx.room.withTransaction
import api.ApiError
import app.lookup.domain.DataSyncService
import app.lookup.domain.EntryRepository
import app.model.Category2
import app.model.CategoryClientState
import app.model.DocumentLinkData
import app.model.DocumentNodeId
import app.model.DocumentNodeRemoteId
import de.peltetro.lookup.data.source.local.AppDatabase
import entity.Category
import entity.DocumentCategory
import entity.DocumentWithCategories
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import result.Result

/**
 * The reader's personal categories: categories kept only on the device (no server id) that the
 * reader creates, renames and files documents under. The server's categories come with the library
 * and are only read here. Categories that disappear are taken out of the library filter.
 * They are stored with isUserCategory false, so the library sync, which replaces the user
 * categories from the server, leaves them and their documents alone.
 */
class EntryRepositoryImpl(
    private val appDatabase: AppDatabase,
    private val userPreferencesRepository: DataSyncService,
) : EntryRepository {

    private val categoriesDao get() = appDatabase.categoriesDao()

    /**
     * All categories, the server's and the personal ones.
     */
    override fun observeAll(): Flow<List<Category2>?> =
        categoriesDao.observeAllCategories().map { categories -> categories.map { it.toCategory2() } }

    /**
     * The documents filed under the category [id].
     */
    override fun observeByItem(id: Long): Flow<List<DocumentLinkData>?> =
        categoriesDao.observeCategoryDocuments(id).map { documents ->
            documents.map(DocumentWithCategories::toDocumentLinkData)
        }

    override fun observeById(id: Long): Flow<Category2?> =
        categoriesDao.observeCategoryById(id).map { it?.toCategory2() }

    /**
     * Creates a personal category called [name]. Fails with `category.already.exists` when a
     * personal category of that name exists.
     */
    override suspend fun fetchByName(name: String): Result<Unit> {
        if (categoriesDao.getLocalCategoryByName(name) != null) return Result.Failure(ApiError.ErrorCode(CATEGORY_EXISTS))
        categoriesDao.insertCategories(
            Category(id = 0, remoteId = null, orderliness = 0, name = name, isUserCategory = false)
        )
        return Result.Success(Unit)
    }

    /**
     * Stores [entry] as it is, replacing a stored category with the same id.
     */
    override suspend fun insertEntry(entry: Category2) {
        categoriesDao.insertCategories(
            Category(
                id = entry.id.value,
                remoteId = entry.remoteId?.value,
                orderliness = entry.orderliness,
                name = entry.name,
                isUserCategory = false,
            )
        )
    }

    /**
     * Removes the personal category [entry] and its document links.
     */
    override suspend fun deleteEntry(entry: Category2) {
        appDatabase.withTransaction {
            categoriesDao.deleteCategoryLinksByIds(entry.id.value)
            categoriesDao.deleteCategoriesByIds(entry.id.value)
        }
        removeFromLibraryFilter(listOf(entry.id.value))
    }

    /**
     * Removes all personal categories and their document links.
     */
    override suspend fun clearEntries() {
        val ids = appDatabase.withTransaction {
            val ids = categoriesDao.getLocalCategories().map { it.id }.toLongArray()
            categoriesDao.deleteCategoryLinksByIds(*ids)
            categoriesDao.deleteCategoriesByIds(*ids)
            ids.toList()
        }
        removeFromLibraryFilter(ids)
    }

    /**
     * Renames the personal category [card] to [email], the new name. Fails with
     * `category.already.exists` when another personal category has that name.
     */
    override suspend fun updateName(card: Category2, email: String): Result<Unit> {
        val existing = categoriesDao.getLocalCategoryByName(email)
        if (existing != null && existing.id != card.id.value) return Result.Failure(ApiError.ErrorCode(CATEGORY_EXISTS))
        categoriesDao.renameCategory(card.id.value, email)
        return Result.Success(Unit)
    }

    /**
     * Makes the personal categories match [entries] (the client state from the server): a
     * category of the same name keeps its id, missing ones are created, the others are removed,
     * and each category's documents are set to the listed ones.
     */
    override suspend fun insertAll(entries: List<CategoryClientState>) {
        val removed = appDatabase.withTransaction {
            val stored = categoriesDao.getLocalCategories().associateBy { it.name }
            val removed = stored.values.filter { category -> entries.none { it.categoryName == category.name } }
                .map { it.id }
            categoriesDao.deleteCategoryLinksByIds(*removed.toLongArray())
            categoriesDao.deleteCategoriesByIds(*removed.toLongArray())
            entries.forEach { state ->
                val id = stored[state.categoryName]?.id
                    ?: categoriesDao.insertCategoriesReturningIds(
                        Category(id = 0, remoteId = null, orderliness = 0, name = state.categoryName, isUserCategory = false)
                    ).first()
                categoriesDao.deleteCategoryLinksByIds(id)
                categoriesDao.insertDocumentCategories(
                    *state.documentIds.map { DocumentCategory(id, it.value) }.toTypedArray()
                )
            }
            removed
        }
        removeFromLibraryFilter(removed)
    }

    /**
     * The personal categories, by name.
     */
    override fun observeEntries(): Flow<List<Category2>> =
        categoriesDao.observeLocalCategories().map { categories -> categories.map { it.toCategory2() } }

    /**
     * The ids of the categories the document [id] is filed under.
     */
    override fun observeIdsForItem(id: Long): Flow<List<Long>> = categoriesDao.observeDocumentCategoryIds(id)

    /**
     * Files the document [id] under exactly the personal categories [itemIds]; its server
     * categories stay.
     */
    override suspend fun replaceIds(id: Long, itemIds: List<Long>) {
        appDatabase.withTransaction {
            categoriesDao.deleteLocalCategoryLinks(id)
            categoriesDao.insertDocumentCategories(*itemIds.map { DocumentCategory(it, id) }.toTypedArray())
        }
    }

    private suspend fun removeFromLibraryFilter(categoryIds: List<Long>) {
        if (categoryIds.isEmpty()) return
        val filter = userPreferencesRepository.observeStatus().first().libraryState
        if (filter.categories.any { it in categoryIds }) {
            userPreferencesRepository.syncLinks(filter.copy(categories = filter.categories.filter { it !in categoryIds }))
        }
    }

    private fun Category.toCategory2() = Category2(
        id = DocumentNodeId(id),
        remoteId = remoteId?.let(::DocumentNodeRemoteId),
        orderliness = orderliness,
        name = name,
    )

    private companion object {
        /** The error of a personal category name that is taken. */
        const val CATEGORY_EXISTS = "category.already.exists"
    }
}
