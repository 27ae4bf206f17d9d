package app.lookup.domain

import android.net.Uri
import app.model.Annotation2
import app.model.AnnotationFolder as Annotation3
import app.model.AnnotationPlace2
import app.model.AnnotationType
import app.model.BoundingBox
import app.model.AnnotationWithAttachments as Entry
import app.model.GaPath
import app.model.PlacedAnnotation
import kotlinx.coroutines.flow.Flow
import result.Result

/**
 * Repository for item operations.
 */
public interface ItemRepository {
    /**
     * Observes items for an entry and page.
     */
    public fun observeItems(selectedEntryId: Long, pageCount: Int): Flow<List<PlacedAnnotation>>

    /**
     * Updates an item.
     */
    public suspend fun updateItem(item: PlacedAnnotation)

    /**
     * Reorders items.
     */
    public suspend fun reorderItems(itemId: Long, encryptedKeyId: Int)

    /**
     * Adds an item.
     */
    public suspend fun addItem(typeId: Long, selectedPage: Int, annotationWidth: Int, width: Int, annotationHeight: Int, type: AnnotationType, startX: String): PlacedAnnotation

    /**
     * Uploads an attachment.
     */
    public suspend fun uploadAttachment(annotation: Annotation3): Result<Unit>

    /**
     * Observes entries for an entry id and page.
     */
    public fun observeEntries(entryId: Long, selectedPage: Int): Flow<List<Entry>>

    /**
     * Imports from a URI.
     */
    public suspend fun importFromUri(plainKey: String, attachmentId: String, sourceUri: Uri): Result<Annotation2.Pdf>

    /**
     * Observes records for an id and page.
     */
    public fun observeRecords(id: Long, pageCount: Int): Flow<List<Annotation2>>

    /**
     * Creates a file.
     */
    public suspend fun createFile(keyId: String, nodeId: Uri): Annotation2.Image

    /**
     * Removes an entry.
     */
    public suspend fun removeEntry(smallKey: String)

    /**
     * Observes all categories.
     */
    public fun observeCategories(): Flow<List<Annotation3>>

    /**
     * Assigns tags to an item.
     */
    public suspend fun assignTags(item: PlacedAnnotation, occurredAt: List<String>)

    /**
     * Syncs all data.
     */
    public suspend fun syncAll(): Result<Unit>

    /**
     * Inserts a record.
     */
    public suspend fun insertRecord(record: Annotation2)

    /**
     * Removes a category.
     */
    public suspend fun removeCategory(networkData: Annotation3)

    /**
     * Attaches a file.
     */
    public suspend fun attachFile(categoryId: String, localUri: Uri): Annotation2.Weblink

    /**
     * Observes the label.
     */
    public fun observeLabel(): Flow<String>

    /**
     * Publishes a category.
     */
    public suspend fun publishCategory(networkData: Annotation3): Result<Unit>

    /**
     * Adds a progress listener.
     */
    public fun addProgressListener(listener: ProgressListener)

    /**
     * Observes an item by id and ref.
     */
    public fun observeItem(smallKey: Long, largeKey: String): Flow<PlacedAnnotation>

    /**
     * Inserts a tag entry.
     */
    public suspend fun insertTag(entry: AnnotationPlace2)

    /**
     * Imports a file.
     */
    public suspend fun importFile(keyId: String, nodeId: Uri): Annotation2.Audio

    /**
     * Observes records by name.
     */
    public fun observeRecordsByName(email: String): Flow<List<Annotation2>>

    /**
     * Fetches the path of a category.
     */
    public suspend fun fetchPath(fields: Annotation3): Result<String>

    /**
     * Fetches a name and type for a ref.
     */
    public suspend fun fetchNameAndType(ref: String): Result<Pair<String, String>>

    /**
     * Observes entries for an item.
     */
    public fun observeEntriesForItem(entryId: Long): Flow<List<Entry>>

    /**
     * Updates a record.
     */
    public suspend fun updateRecord(record: Annotation2)

    /**
     * Renames a category.
     */
    public suspend fun renameCategory(networkData: Annotation3, genre: String): Result<String>

    /**
     * Creates an entry.
     */
    public suspend fun createEntry(ownerId: Long, clientSignature: Int, name: String, displayLabel: String): Entry

    /**
     * Deletes a category.
     */
    public suspend fun deleteCategory(categoryModel: Annotation3)

    /**
     * Deletes an item.
     */
    public suspend fun deleteItem(item: PlacedAnnotation)

    /**
     * Queries a page and returns a text annotation.
     */
    public suspend fun queryPage(tagId: Long, from: Int, token: BoundingBox, stackIndex: Int, denialCount: Int, code: Int, isClickable: Int, isChecked: Int, billingCycle: String): Annotation2.TextAnnotation

    /**
     * Moves an item.
     */
    public suspend fun moveItem(nodeId: Long, countryCode: String, entryId: String): Result<Unit>

    /**
     * Observes the status.
     */
    public fun observeStatus(): Flow<String?>

    /**
     * Finds an entry.
     */
    public suspend fun findEntry(blobName: String, block: String): Annotation2.Note

    /**
     * Observes a category.
     */
    public fun observeCategory(smallKey: String): Flow<Annotation3?>

    /**
     * Observes whether the repository is ready.
     */
    public fun observeReady(): Flow<Boolean>

    /**
     * Removes a file.
     */
    public suspend fun removeFile(networkData: Annotation3)

    /**
     * Renders a preview.
     */
    public suspend fun renderPreview(installationId: Long, value: Int, subtype: Int, extractEscrowType: Int, anchorY: Int, md5: Float, x: Float, y: Float, automaticExposureLock: Float, categoryType: GaPath): Annotation2.DrawingAnnotation

    /**
     * Observes the name.
     */
    public fun observeName(): Flow<String?>

    /**
     * Renames.
     */
    public suspend fun rename(genre: String): Result<Unit>

    /**
     * Observes items keyed by index id.
     */
    public fun observeEntriesByKey(featureId: Long): Flow<List<Entry>>

    /**
     * Register implementations through addProgressListener.
     */
    public interface ProgressListener {
        // No default body, so every listener must implement it. It suspends, so the listener may
        // do suspending work when notified.
        public suspend fun onComplete()
    }
}
