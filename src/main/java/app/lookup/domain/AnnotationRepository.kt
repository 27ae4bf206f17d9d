/*
 * Declares per-document note streams plus refresh and delete calls that report their outcome
 * through Result.
 */
package app.lookup.domain

import app.model.PurchasableItem
import result.Result
import kotlinx.coroutines.flow.Flow

interface AnnotationRepository {
    fun observeNotes(documentId: Long): Flow<List<PurchasableItem>>
    suspend fun refreshNotes(): Result<Unit>
    suspend fun deleteNote(noteId: Long): Result<Unit>
}
