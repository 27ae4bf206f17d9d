package app.lookup.domain

import android.net.Uri
import app.model.Annotation2
import app.model.AnnotationFolder as Annotation3
import app.model.AnnotationPlace2
import app.model.AnnotationType
import app.model.AnnotationWithAttachments as Entry
import app.model.Bookmark
import app.model.PlacedAnnotation
import kotlinx.coroutines.flow.Flow
import result.Result

/**
 * Repository of the annotations (markings, underlines, strikethroughs), their attachments and
 * their folders. The method names do not always say what a method does; each KDoc does.
 */
public interface ItemRepository {
    /**
     * Observes the annotations of a version that cover a page (0-based).
     */
    public fun observeItems(versionId: Long, page: Int): Flow<List<PlacedAnnotation>>

    /**
     * Stores the type (marking colour, underline, strikethrough) of an annotation.
     */
    public suspend fun updateItem(item: PlacedAnnotation)

    /**
     * Deletes all graphic annotations (drawings) on a page of a version.
     */
    public suspend fun reorderItems(versionId: Long, page: Int)

    /**
     * Observes the drawings and drawn texts of the graphic annotations on a page of a version.
     */
    public fun observeGraphics(versionId: Long, page: Int): Flow<List<Annotation2>>

    /**
     * Adds a drawing or a drawn text to the graphic annotation of a page of a version, which is
     * created when the page has none.
     */
    public suspend fun addGraphic(versionId: Long, page: Int, graphic: Annotation2)

    /**
     * Creates an annotation of a version over a word range and puts it into the default folder,
     * if one is set.
     */
    public suspend fun addItem(pdfUuid: Long, startPage: Int, endPage: Int, startWord: Int, endWord: Int, sAnnotationType: AnnotationType, sText: String): PlacedAnnotation

    /**
     * Stops sharing a folder of the reader.
     */
    public suspend fun uploadAttachment(annotation: Annotation3): Result<Unit>

    /**
     * Observes the annotations of a version that cover a page, with their attachments.
     */
    public fun observeEntries(versionId: Long, page: Int): Flow<List<Entry>>

    /**
     * Attaches a PDF file, under a title, to an annotation.
     */
    public suspend fun importFromUri(annotationUuid: String, title: String, sourceUri: Uri): Result<Annotation2.Pdf>

    /**
     * Attaches an image to an annotation.
     */
    public suspend fun createFile(annotationUuid: String, uri: Uri): Annotation2.Image

    /**
     * Creates a folder with a title.
     */
    public suspend fun removeEntry(title: String)

    /**
     * Observes all folders.
     */
    public fun observeCategories(): Flow<List<Annotation3>>

    /**
     * Puts an annotation into exactly these folders.
     */
    public suspend fun assignTags(item: PlacedAnnotation, folderUuids: List<String>)

    /**
     * Syncs annotations, attachments and folders with the server.
     */
    public suspend fun syncAll(): Result<Unit>

    /**
     * Stores the edited content (note text, link) of an attachment.
     */
    public suspend fun insertRecord(record: Annotation2)

    /**
     * Stores the name of a folder (renames it).
     */
    public suspend fun removeCategory(networkData: Annotation3)

    /**
     * Attaches a web link to an annotation.
     */
    public suspend fun attachFile(annotationUuid: String, localUri: Uri): Annotation2.Weblink

    /**
     * Unsubscribes from a folder someone else shares.
     */
    public suspend fun publishCategory(networkData: Annotation3): Result<Unit>

    /**
     * Adds a listener told about every annotation created.
     */
    public fun addProgressListener(listener: ProgressListener)

    /**
     * Observes one annotation of a version.
     */
    public fun observeItem(versionId: Long, annotationUuid: String): Flow<PlacedAnnotation>

    /**
     * Moves an annotation to another place (word range).
     */
    public suspend fun insertTag(entry: AnnotationPlace2)

    /**
     * Attaches a sound recording to an annotation.
     */
    public suspend fun importFile(annotationUuid: String, uri: Uri): Annotation2.Audio

    /**
     * Observes the attachments of an annotation.
     */
    public fun observeRecordsByName(annotationUuid: String): Flow<List<Annotation2>>

    /**
     * Fetches the link of a folder the reader shares.
     */
    public suspend fun fetchPath(fields: Annotation3): Result<String>

    /**
     * Fetches the name and type of a folder someone shares, by the id its link carries.
     */
    public suspend fun fetchNameAndType(ref: String): Result<Pair<String, String>>

    /**
     * Deletes an attachment.
     */
    public suspend fun updateRecord(record: Annotation2)

    /**
     * Shares a folder under a name; returns its link.
     */
    public suspend fun renameCategory(networkData: Annotation3, name: String): Result<String>

    /**
     * Makes a folder the default folder new annotations go into.
     */
    public suspend fun deleteCategory(categoryModel: Annotation3)

    /**
     * Deletes an annotation with its place and attachments.
     */
    public suspend fun deleteItem(item: PlacedAnnotation)

    /**
     * Has the server export the annotations of a version under a title, signed by an author.
     */
    public suspend fun moveItem(versionId: Long, title: String, author: String): Result<Unit>

    /**
     * Observes the uuid of the default folder, null while none is set.
     */
    public fun observeStatus(): Flow<String?>

    /**
     * Attaches a note to an annotation.
     */
    public suspend fun findEntry(annotationUuid: String, text: String): Annotation2.Note

    /**
     * Observes one folder.
     */
    public fun observeCategory(folderUuid: String): Flow<Annotation3?>

    /**
     * Observes whether anything is waiting to be synced.
     */
    public fun observeReady(): Flow<Boolean>

    /**
     * Deletes a folder; its annotations stay.
     */
    public suspend fun removeFile(networkData: Annotation3)

    /**
     * Subscribes to a folder someone shares, by the id its link carries, and syncs it in.
     */
    public suspend fun rename(folderId: String): Result<Unit>

    /**
     * Observes all annotations of a version with their attachments.
     */
    public fun observeEntriesByKey(versionId: Long): Flow<List<Entry>>

    /**
     * Observes the bookmark of a page (0-based) of a version with its note, null while the page has none.
     */
    public fun observeBookmark(versionId: Long, page: Int): Flow<Bookmark?>

    /**
     * Sets a bookmark on a page (0-based) of a version, with a note when [note] is not empty.
     */
    public suspend fun addBookmark(versionId: Long, page: Int, note: String?)

    /**
     * Stores the note of a bookmark; an empty or null note removes it.
     */
    public suspend fun setBookmarkNote(bookmark: Bookmark, note: String?)

    /**
     * Removes a bookmark with its note.
     */
    public suspend fun deleteBookmark(bookmark: Bookmark)

    /**
     * Register implementations through addProgressListener.
     */
    public interface ProgressListener {
        // No default body, so every listener must implement it. It suspends, so the listener may
        // do suspending work when notified.
        public suspend fun onComplete()
    }
}
