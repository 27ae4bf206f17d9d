/*
 * Reads and writes categories and the links that tie documents to them, through Room. The queries
 * split category rows in two separate ways: by the isUserCategory flag and by whether remoteId is
 * null. Methods returning Flow are re-run by Room whenever their tables change, while suspend
 * methods act once. Category rows and link rows are changed by separate statements, so removing
 * categories together with their links takes two calls with the same ids.
 * saveDocumentUserCategories joins a link delete and a link insert in one transaction.
 */
package annotation.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import entity.Category
import entity.DocumentCategory
import entity.DocumentWithCategories
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoriesDao {
    // Категории

    @Transaction
    @Query("SELECT * FROM categories ORDER BY name ASC")
    fun observeAllCategories(): Flow<List<Category>>

    @Query("SELECT * FROM categories WHERE category_id = :category_id")
    fun observeCategory(category_id: Long): Flow<Category>

    /**
     * Only categories whose isUserCategory flag is 0. Unlike observeUserCategories, names sort
     * with SQLite's default binary collation, so "Zebra" comes before "apple".
     */
    @Query("SELECT * FROM categories WHERE isUserCategory = 0 ORDER BY name ASC")
    fun observeCategories(): Flow<List<Category>>

    /**
     * COLLATE NOCASE sorts ASCII letters without regard to case, so here "apple" comes before
     * "Zebra".
     */
    @Query("SELECT * FROM categories WHERE isUserCategory = 1 ORDER BY name COLLATE NOCASE ASC")
    fun observeUserCategories(): Flow<List<Category>>


    /**
     * If several categories share the name, LIMIT 1 without ORDER BY leaves the choice of row to
     * SQLite; getCategoryIdsByName returns every matching id instead.
     */
    @Query("SELECT * FROM categories WHERE name = :name LIMIT 1")
    suspend fun getCategoryByName(name: String): Category?

    @Query("SELECT category_id FROM categories WHERE name = :name")
    suspend fun getCategoryIdsByName(name: String): List<Long>

    /**
     * A row whose primary key already exists is replaced by the passed category rather than
     * rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertCategories(vararg categories: Category)

    /**
     * Conflicting rows are skipped, and Room reports -1 in their place, so inserting one new
     * category and one that clashes returns, for example, [12, -1].
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertCategoriesReturningIds(vararg categories: Category): List<Long>

    /**
     * Empties only the categories table; this statement does not touch document_categories.
     */
    @Query("DELETE FROM categories")
    suspend fun clearCategories()

    @Query("SELECT COUNT(*) FROM categories")
    suspend fun countCategories(): Int

    /**
     * Removes category rows only; deleteCategoryLinksByIds takes the same ids for the link rows.
     * Room expands the vararg into the IN list, and an empty call matches nothing.
     */
    @Query("DELETE FROM categories WHERE category_id IN (:ids)")
    suspend fun deleteCategoriesByIds(vararg ids: Long)

    /**
     * An id with no row updates nothing.
     */
    @Query("UPDATE categories SET name = :name WHERE category_id = :categoryId")
    suspend fun renameCategory(categoryId: Long, name: String)

    // Связи документов

    @Query("SELECT * FROM document_categories")
    fun observeCategoryLinks(): Flow<List<DocumentCategory>>

    @Transaction
    @Query("SELECT * FROM documents WHERE document_id = :documentId")
    fun observeDocumentCategories(documentId: Long): Flow<List<DocumentWithCategories>>

    /**
     * A link that conflicts with an existing row is skipped without error.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertDocumentCategories(vararg links: DocumentCategory)

    @Query("DELETE FROM document_categories WHERE category_id IN (:ids)")
    suspend fun deleteCategoryLinksByIds(vararg ids: Long)

    /**
     * Removes every link of the document, to user and non-user categories alike.
     */
    @Query("DELETE FROM document_categories WHERE document_id = :documentId")
    suspend fun deleteDocumentCategories(documentId: Long)

    /**
     * The ids are matched against document_id, so several documents can be cleared in one call.
     * Only links to categories with isUserCategory = 1 go; links to other categories stay.
     */
    @Query("DELETE FROM document_categories WHERE document_id IN (:ids) AND category_id IN (SELECT category_id FROM categories WHERE isUserCategory = 1)")
    suspend fun deleteUserCategoryLinksByIds(vararg ids: Long)

    /**
     * Emits the ids of all categories linked to the document, user and non-user alike, in no set
     * order.
     */
    @Query("SELECT category_id FROM document_categories WHERE document_id = :documentId")
    fun observeDocumentCategoryIds(documentId: Long): kotlinx.coroutines.flow.Flow<List<Long>>

    /**
     * Removes only the document's links to user categories, and then inserts the given set. With
     * an empty list the document ends up with no user category links.
     */
    /**
     * The categories kept only on the device (the reader's personal categories, no server id),
     * ordered by name without regard to letter case.
     */
    @Query("SELECT * FROM categories WHERE remoteId IS NULL ORDER BY name COLLATE NOCASE ASC")
    fun observeLocalCategories(): Flow<List<Category>>

    /**
     * Emits null while no category has this id.
     */
    @Query("SELECT * FROM categories WHERE category_id = :categoryId")
    fun observeCategoryById(categoryId: Long): Flow<Category?>

    /**
     * The same name lookup as getCategoryByName, restricted to rows that have no remoteId.
     */
    @Query("SELECT * FROM categories WHERE remoteId IS NULL AND name = :name LIMIT 1")
    suspend fun getLocalCategoryByName(name: String): Category?

    @Query("SELECT * FROM categories WHERE remoteId IS NULL")
    suspend fun getLocalCategories(): List<Category>

    /**
     * The documents linked to a category, in library order.
     */
    @Transaction
    @Query(
        "SELECT documents.* FROM documents INNER JOIN document_categories " +
            "ON documents.document_id = document_categories.document_id " +
            "WHERE document_categories.category_id = :categoryId ORDER BY documents.orderliness"
    )
    fun observeCategoryDocuments(categoryId: Long): Flow<List<DocumentWithCategories>>

    /**
     * Removes the links of a document to the categories kept only on the device; its links to
     * server categories stay.
     */
    @Query(
        "DELETE FROM document_categories WHERE document_id = :documentId " +
            "AND category_id IN (SELECT category_id FROM categories WHERE remoteId IS NULL)"
    )
    /**
     * Chooses links by remoteId IS NULL, while deleteUserCategoryLinksByIds chooses them by the
     * isUserCategory flag; the two tests need not pick the same rows.
     */
    suspend fun deleteLocalCategoryLinks(documentId: Long)

    @Transaction
    suspend fun saveDocumentUserCategories(documentId: Long, categoryIds: List<Long>) {
        deleteUserCategoryLinksByIds(documentId)

        // Builds one link per given id. The ids are not checked against isUserCategory, so a
        // non-user id gets linked too. An id that conflicts with a link still in place is skipped
        // by the insert's IGNORE strategy.
        val links = categoryIds.map { DocumentCategory(it, documentId) }

        insertDocumentCategories(*links.toTypedArray())
    }
}
