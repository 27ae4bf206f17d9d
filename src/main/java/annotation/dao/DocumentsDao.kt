/*
 * Gives Room access to the documents table. Flow queries emit either single documents or all
 * documents with their categories, or just the ids, and re-run when the table changes. Suspend
 * calls load, write and change the cover state of documents. Removal works by one id, by a list of
 * ids inside a single transaction, or by keeping only a given set.
 */
package annotation.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import app.model.CoverLoadingStatus
import entity.Document
import entity.DocumentWithCategories
import kotlinx.coroutines.flow.Flow

@Dao
interface DocumentsDao {
    // CRUD операции

    @Transaction
    @Query("SELECT * FROM documents WHERE document_id = :documentId")
    fun observeFolder(documentId: Long): Flow<DocumentWithCategories?>

    @Transaction
    @Query("SELECT * FROM documents WHERE document_id = :documentId")
    suspend fun getDocument(documentId: Long): Document?

    @Query("UPDATE documents SET image_state = :state WHERE document_id = :document_id")
    suspend fun updateDocumentState(document_id: Long, state: CoverLoadingStatus)

    /**
     * Existing documents with the same key are replaced by the passed rows.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDocuments(vararg documents: Document)

    /**
     * Rows are matched by primary key; a document with no stored row is not inserted.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    suspend fun updateDocuments(vararg documents: Document)


    @Query("DELETE FROM documents WHERE document_id = :documentId")
    suspend fun deleteDocument(documentId: Long)

    /**
     * Deletes every document whose id is not among the given ones.
     */
    @Query("DELETE FROM documents WHERE document_id NOT IN (:ids)")
    suspend fun deleteDocumentsExcept(vararg ids: Long)

    /**
     * Issues one DELETE per id inside a single transaction, so either every listed document goes
     * or, on failure, none does. An empty list does nothing.
     */
    @Transaction
    suspend fun deleteDocumentsWithIds(ids: List<Long>) {
        ids.forEach { id ->
            deleteDocument(id)
        }
    }

    @Transaction
    @Query(
        "SELECT * FROM documents"
    )
    fun observeDocuments(): Flow<List<DocumentWithCategories>>

    @Query("SELECT document_id FROM documents")
    fun observeDocumentIds(): Flow<List<Long>>

}
