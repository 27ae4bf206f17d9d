/*
 * Stores a reader's annotations on document versions in the local Room database, exposes them to
 * the UI as Flows, and marks every write with a SyncState that a later sync sends to the server.
 * The read side joins the annotation, place, folder-relation, folder and attachment tables into
 * domain models. The write side goes through annotationDao, often inside a transaction, and uses
 * New, Modified and Deleted states: rows never sent are removed outright, and rows already synced
 * are kept as Deleted rows until the next sync. Attachment content lives in media files keyed by
 * the attachment uuid, which are copied in before the row is inserted and deleted after the row
 * goes. syncAll and the login and logout callbacks share one Mutex so they cannot interleave.
 */
package app.annotations

import android.content.Context
import android.net.Uri
import androidx.datastore.core.DataStore
import androidx.room.withTransaction
import api.AnnotationApi
import api.ApiError
import app.annotation.AnnotationStyle
import app.annotation.MarkColor
import app.dto.AnnotationsExportRequest
import app.dto.FolderShareRequest
import entity.AnnotationAttachment
import entity.AnnotationEntityRecord
import entity.FolderEntity
import app.lookup.domain.AccountRepository
import app.lookup.domain.AccountRepository.AccountCallbacks
import app.lookup.domain.ItemRepository
import app.model.AnnotationFolder
import app.model.Annotation2 as Attachment
import app.model.AnnotationPlace2
import app.model.AnnotationType
import app.model.AnnotationWithAttachments
import app.model.GaMatrix
import app.model.GaPath
import app.model.TextBoxStyle
import app.model.Bookmark
import app.model.PlacedAnnotation
import app.model.SyncState
import app.settings.GaState
import app.storage.AnnotationsState
import app.storage.DocumentStorage
import de.peltetro.lookup.data.source.local.AppDatabase
import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import result.Result
import entity.Annotation2 as AnnotationRecord

/**
 * The annotations repository: annotations of a version with their places, attachments (files in
 * the media directory) and folders, kept in the database and synced with the server through
 * [AnnotationSynchronizer]; the default folder is a user preference.
 */
class AnnotationsRepositoryImpl(
    private val appDatabase: AppDatabase,
    private val userPreferencesStore: DataStore<GaState>,
    private val annotationsStateStore: DataStore<AnnotationsState>,
    private val annotationApi: AnnotationApi,
    private val accountRepository: AccountRepository,
    private val context: Context,
) : ItemRepository {

    /**
     * This is a getter, so each use asks appDatabase for the DAO instead of keeping one instance
     * in a field.
     */
    private val annotationDao get() = appDatabase.annotationsDao()

    /**
     * Built over the same database and API as the repository. syncAll and deleteAllAnnotationsData
     * hand their work to it.
     */
    private val annotationSynchronizer = AnnotationSynchronizer(context, appDatabase, annotationApi)

    /**
     * CopyOnWriteArrayList lets addItem iterate over the listeners while another thread adds one,
     * without a lock.
     */
    private val progressListeners = CopyOnWriteArrayList<ItemRepository.ProgressListener>()

    /**
     * Kotlin's Mutex is not reentrant. Code that already holds it must not call syncAll, or it
     * would wait on itself forever.
     */
    private val syncMutex = Mutex()

    // Clears all local annotation data when the user logs out.
    private val accountOperationsCompletionHandler = object : AccountCallbacks {

        // Local data is deleted before the default folder is reset, so if the deletion throws,
        // the default folder stays stored.
        override suspend fun onLogout() {
            // Holding the lock keeps a running syncAll from writing server data back between the
            // deletion and the preference reset.
            syncMutex.withLock {
                deleteAllAnnotationsData()
                userPreferencesStore.updateData { it.copy(defaultGroupUuid = null) }
            }
        }

        // What this device synced while logged out is in the installation's store: after a login
        // it is sent again, to the reader's, and the reader's own come down from the start.
        override suspend fun onLogin() {
            syncMutex.withLock {
                // In each of the four tables, UpToDate rows are switched to New, so the next
                // syncAll uploads them as fresh rows. Rows that are already New, Modified or
                // Deleted keep their state.
                annotationDao.setAnnotationsSyncState(annotationDao.getAnnotationsByState(SyncState.UpToDate).map { it.uuid }, SyncState.New)
                annotationDao.setPlacesSyncState(annotationDao.getPlacesByState(SyncState.UpToDate).map { it.uuid }, SyncState.New)
                annotationDao.setAttachmentsSyncState(annotationDao.getAttachments(SyncState.UpToDate).map { it.uuid }, SyncState.New)
                annotationDao.setFoldersSyncState(annotationDao.getFoldersByState(SyncState.UpToDate).map { it.uuid }, SyncState.New)
                // A fresh AnnotationsState drops the stored syncedVersion, so the next syncAll
                // asks the synchronizer to start from the initial state.
                annotationsStateStore.updateData { AnnotationsState() }
            }
        }
    }

    init {
        // Registration happens once, at construction. From then on, logout and login on
        // accountRepository run the handlers above.
        accountRepository.addCallbacks(accountOperationsCompletionHandler)
    }

    /**
     * The annotations of a version with their folders and attachments. Annotations without a
     * place, and bookmarks and drawings, are left out.
     */
    private fun versionEntries(versionId: Long): Flow<List<AnnotationWithAttachments>> =
        combine(
            annotationDao.observeAnnotationsForVersion(versionId),
            annotationDao.observePlacesForVersion(versionId),
            annotationDao.observeFolderRelations(),
            annotationDao.getDisplayedAnnotationFolders(),
            annotationDao.observeAttachmentsForVersion(versionId)
        ) { annotations, places, relations, folders, attachments ->
            val placeByAnnotation = places.associateBy { it.annotationUuid }
            // This map holds only the displayed folders. A relation that points to any other
            // folder is dropped by the mapNotNull below instead of being shown.
            val folderByUuid = folders.associateBy { it.uuid }
            // The value selector keeps only the folder uuids. For example, the relations (a,f1),
            // (a,f2) and (b,f1) give {a=[f1,f2], b=[f1]}.
            val folderUuidsByAnnotation = relations.groupBy({ it.annotationUuid }, { it.folderUuid })
            val attachmentsByAnnotation = attachments.groupBy { it.annotationUuid }
            // An emission from any of the five flows rebuilds the whole list. The order of the
            // result follows observeAnnotationsForVersion.
            annotations.mapNotNull { annotation ->
                val type = annotation.toAnnotationType() ?: return@mapNotNull null
                // placeByAnnotation was built with associateBy. If several places share an
                // annotationUuid, only the last one in the list is used.
                val place = placeByAnnotation[annotation.uuid] ?: return@mapNotNull null
                AnnotationWithAttachments(
                    placed = PlacedAnnotation(
                        uuid = annotation.uuid,
                        folders = folderUuidsByAnnotation[annotation.uuid].orEmpty()
                            .mapNotNull { folderByUuid[it]?.toAnnotation() },
                        type = type,
                        place = place.toPlace(),
                        updateTimestamp = annotation.updateTime,
                        syncState = annotation.syncState
                    ),
                    attachments = attachmentsByAnnotation[annotation.uuid].orEmpty().mapNotNull { it.toAttachment() }
                )
            }
        }

    /**
     * Page filtering happens in observeEntries. This method only drops the attachments from each
     * entry.
     */
    override fun observeItems(versionId: Long, page: Int): Flow<List<PlacedAnnotation>> =
        observeEntries(versionId, page)
            .map { annotations -> annotations.map { it.placed } }

    /**
     * The page range is inclusive at both ends. A place spanning pages 3..5 matches pages 3, 4 and
     * 5, and a place whose startPage is greater than its endPage matches no page.
     */
    override fun observeEntries(versionId: Long, page: Int): Flow<List<AnnotationWithAttachments>> =
        versionEntries(versionId)
            .map { annotations -> annotations.filter { page in it.placed.place.startPage..it.placed.place.endPage } }

    /**
     * Emits every entry of the version, with no page filter.
     */
    override fun observeEntriesByKey(versionId: Long): Flow<List<AnnotationWithAttachments>> = versionEntries(versionId)

    /**
     * mapNotNull skips any emission in which the annotation is absent. While it is missing the
     * flow stays silent; it does not emit null.
     */
    override fun observeItem(versionId: Long, annotationUuid: String): Flow<PlacedAnnotation> =
        versionEntries(versionId)
            .mapNotNull { annotations -> annotations.firstOrNull { it.placed.uuid == annotationUuid }?.placed }

    /**
     * Note, image, audio, link and PDF rows are mapped here. Drawing and drawn-text rows map to
     * null in toAttachment and are left out.
     */
    override fun observeRecordsByName(annotationUuid: String): Flow<List<Attachment>> =
        annotationDao.getDisplayedAnnotationAttachments(annotationUuid)
            .map { attachments -> attachments.mapNotNull { it.toAttachment() } }

    override fun observeCategories(): Flow<List<AnnotationFolder>> =
        annotationDao.getDisplayedAnnotationFolders()
            .map { folders -> folders.map { it.toAnnotation() } }

    /**
     * Emits null whenever the uuid is not among the displayed folders.
     */
    override fun observeCategory(folderUuid: String): Flow<AnnotationFolder?> =
        annotationDao.getDisplayedAnnotationFolders()
            .map { folders -> folders.firstOrNull { it.uuid == folderUuid }?.toAnnotation() }

    /**
     * Emits the uuid of the default folder from the preferences, or null when none is set.
     */
    override fun observeStatus(): Flow<String?> =
        userPreferencesStore.data.map { it.defaultGroupUuid }

    // A sync is required while anything is pending locally or the stored state is not in sync.
    override fun observeReady(): Flow<Boolean> =
        combine(
            annotationDao.nonSyncedAnnotationsCount(),
            annotationDao.nonSyncedAnnotationPlacesCount(),
            annotationDao.nonSyncedAnnotationFoldersCount(),
            annotationDao.nonSyncedAnnotationAttachmentsCount(),
            annotationsStateStore.data
        ) { notSyncedAnnotations, notSyncedPlaces, notSyncedFolders, notSyncedAttachments, state ->
            notSyncedAnnotations != 0 ||
                notSyncedPlaces != 0 ||
                notSyncedFolders != 0 ||
                notSyncedAttachments != 0 ||
                !state.isSynced()
        }

    override fun addProgressListener(listener: ItemRepository.ProgressListener) {
        progressListeners.add(listener)
    }

    override suspend fun addItem(
        pdfUuid: Long,
        startPage: Int,
        endPage: Int,
        startWord: Int,
        endWord: Int,
        sAnnotationType: AnnotationType,
        sText: String
    ): PlacedAnnotation {
        // One timestamp serves as the create and update time of both new rows.
        val now = System.currentTimeMillis()
        val uuid = UUID.randomUUID().toString()
        // Example: Highlight.Pink gives (MARKED, PINK), and Underline gives (UNDERLINE, null).
        val (style, color) = sAnnotationType.toStyle()
        // The annotation's page is startPage, the first page of its place. insertTag keeps the two
        // in step later.
        val annotation = AnnotationRecord(uuid, pdfUuid, startPage, style, color, 0, now, now, SyncState.New)
        // The place has a uuid of its own and points back to the annotation through the annotation
        // uuid.
        val place = AnnotationEntityRecord(
            UUID.randomUUID().toString(), uuid, pdfUuid, now, SyncState.New, startPage, endPage, startWord, endWord, sText
        )
        // A stored default folder is used only if its row still exists and is not marked Deleted.
        // Otherwise the annotation is saved without a folder.
        val defaultFolder = userPreferencesStore.data.first().defaultGroupUuid
            ?.let { annotationDao.getFolder(it) }
            ?.takeIf { it.syncState != SyncState.Deleted }
        // The transaction writes the annotation, its place and any folder relation together.
        // Observers therefore never see an annotation without its place, which versionEntries
        // would drop.
        appDatabase.withTransaction {
            if (defaultFolder != null) {
                annotationDao.insertAnnotationWithPlace(annotation, place, defaultFolder.uuid)
            } else {
                annotationDao.insertAnnotations(annotation)
                annotationDao.insertPlaces(place)
            }
        }
        // The counter is raised in the separate state DataStore, after the database transaction
        // has committed.
        annotationsStateStore.updateData { it.copy(annotationCount = it.annotationCount + 1) }
        // Listeners are told about the addition only after both stores have been written.
        progressListeners.forEach { it.onComplete() }
        // The result is built from the local values; nothing is read back from the DAO.
        return PlacedAnnotation(
            uuid = uuid,
            folders = listOfNotNull(defaultFolder?.toAnnotation()),
            type = sAnnotationType,
            place = place.toPlace(),
            updateTimestamp = now,
            syncState = SyncState.New
        )
    }

    /**
     * Only the style and colour change; the place is left as it is. If the annotation is missing,
     * nothing happens.
     */
    override suspend fun updateItem(item: PlacedAnnotation) {
        val annotation = annotationDao.getAnnotation(item.uuid) ?: return
        val (style, color) = item.type.toStyle()
        annotationDao.insertAnnotations(
            annotation.copy(
                annotationType = style,
                annotationColor = color,
                updateTime = System.currentTimeMillis(),
                syncState = annotation.syncState.modified()
            )
        )
    }

    /**
     * Moves an annotation's text range. Both the place row and the annotation row must exist, or
     * nothing changes.
     */
    override suspend fun insertTag(entry: AnnotationPlace2) {
        val now = System.currentTimeMillis()
        val place = annotationDao.getPlaceForAnnotation(entry.annotationUuid) ?: return
        val annotation = annotationDao.getAnnotation(entry.annotationUuid) ?: return
        appDatabase.withTransaction {
            // modified() keeps New rows New, so a place never uploaded is still sent as a
            // creation.
            annotationDao.updatePlaces(
                arrayOf(
                    place.copy(
                        startPage = entry.startPage,
                        endPage = entry.endPage,
                        startWord = entry.startWordIndex,
                        endWord = entry.endWordIndex,
                        annotatedText = entry.text,
                        updateTime = now,
                        syncState = place.syncState.modified()
                    )
                )
            )
            // The annotation's page is kept equal to the new start page, matching the rule addItem
            // sets up.
            annotationDao.insertAnnotations(
                annotation.copy(page = entry.startPage, updateTime = now, syncState = annotation.syncState.modified())
            )
        }
    }

    /**
     * The whole list of folder uuids goes to the DAO along with the touched annotation row, so the
     * annotation is marked for the next sync.
     */
    override suspend fun assignTags(item: PlacedAnnotation, folderUuids: List<String>) {
        val annotation = annotationDao.getAnnotation(item.uuid) ?: return
        annotationDao.insertAnnotationAndItsFolderRelations(
            annotation.copy(updateTime = System.currentTimeMillis(), syncState = annotation.syncState.modified()),
            folderUuids
        )
    }

    override suspend fun deleteItem(item: PlacedAnnotation) {
        annotationDao.getAnnotation(item.uuid)?.let { deleteAnnotation(it) }
    }

    /**
     * Deletes every GRAPHIC annotation on the page, together with its drawing attachments and
     * their files, so the page's drawings are cleared.
     */
    override suspend fun reorderItems(versionId: Long, page: Int) {
        annotationDao.getAnnotationsForPage(versionId, page, AnnotationStyle.GRAPHIC).forEach { deleteAnnotation(it) }
    }

    /**
     * flatMapLatest cancels the previous inner combine whenever the page's graphic annotations
     * change. combine over an empty list never emits, so the empty case emits an empty list
     * explicitly.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun observeGraphics(versionId: Long, page: Int): Flow<List<Attachment>> =
        annotationDao.getAllGraphicAnnotationForPage(versionId, page).flatMapLatest { entries ->
            if (entries.isEmpty()) flowOf(emptyList())
            else combine(entries.map { annotationDao.getDisplayedAnnotationAttachments(it.uuid) }) { lists ->
                lists.flatMap { attachments -> attachments.mapNotNull { it.toGraphic() } }
            }
        }

    override suspend fun addGraphic(versionId: Long, page: Int, graphic: Attachment) {
        val now = System.currentTimeMillis()
        // Only drawings and drawn text are stored. Any other Attachment type returns without
        // writing anything.
        val (type, note) = when (graphic) {
            is Attachment.DrawingAnnotation -> AnnotationAttachment.ContentType.GaDrawing to
                GraphicNote(graphic.path, graphic.thickness, graphic.opacity, graphic.color, matrix = graphic.matrix)
            is Attachment.TextAnnotation -> AnnotationAttachment.ContentType.GaText to
                GraphicNote(text = graphic.text, x = graphic.x, y = graphic.y, style = graphic.style)
            else -> return
        }
        // All graphics on a page hang off one GRAPHIC annotation: the first existing one, or a new
        // one inserted here with SyncState.New.
        val annotationUuid = annotationDao.getAnnotationsForPage(versionId, page, AnnotationStyle.GRAPHIC).firstOrNull()?.uuid
            ?: UUID.randomUUID().toString().also {
                annotationDao.insertAnnotations(
                    AnnotationRecord(it, versionId, page, AnnotationStyle.GRAPHIC, null, 0, now, now, SyncState.New)
                )
            }
        // The row takes the graphic's own uuid, so saving an edited graphic again reuses its id
        // instead of creating a new one.
        annotationDao.upsertAttachments(
            AnnotationAttachment(graphic.uuid, type, annotationUuid, Json.encodeToString(note), now, now, SyncState.New)
        )
    }

    /**
     * What the note of a drawing (path, brush and matrix) or drawn text (text, place and style) attachment
     * holds.
     */
    @Serializable
    private data class GraphicNote(
        val path: GaPath = GaPath(),
        val thickness: Int = 0,
        val opacity: Int = 0,
        val color: Int = 0,
        val text: String? = null,
        val x: Float = 0f,
        val y: Float = 0f,
        val style: TextBoxStyle = TextBoxStyle(),
        val matrix: GaMatrix = GaMatrix(),
    )

    /**
     * Missing JSON fields take GraphicNote's defaults. An empty or malformed note makes decoding
     * fail, which gives null, and observeGraphics then drops the row.
     */
    private fun AnnotationAttachment.toGraphic(): Attachment? {
        val graphic = runCatching { Json.decodeFromString<GraphicNote>(note.orEmpty()) }.getOrNull() ?: return null
        /**
         * The row type decides which fields are read: a drawing uses the path, matrix and brush
         * values, and text uses the text, x, y and style.
         */
        return when (type) {
            AnnotationAttachment.ContentType.GaDrawing -> Attachment.DrawingAnnotation(
                uuid, graphic.path, graphic.matrix, annotationUuid, createdDate,
                thickness = graphic.thickness, opacity = graphic.opacity, color = graphic.color
            )
            AnnotationAttachment.ContentType.GaText -> Attachment.TextAnnotation(
                uuid, graphic.text, annotationUuid, createdDate, graphic.x, graphic.y, graphic.style
            )
            else -> null
        }
    }

    /**
     * Rows never synced are removed; the others are marked Deleted for the next sync. The
     * attachment files go at once.
     */
    private suspend fun deleteAnnotation(annotation: AnnotationRecord) {
        val now = System.currentTimeMillis()
        // The place and the attachments are read before the transaction starts. The attachment
        // list is reused after it to find the files.
        val place = annotationDao.getPlaceForAnnotation(annotation.uuid)
        val attachments = annotationDao.getAttachmentsOfAnnotation(annotation.uuid)
        appDatabase.withTransaction {
            // Folder relations are always deleted outright, never marked for sync.
            annotationDao.deleteFolderRelations(annotation.uuid)
            attachments.forEach { deleteAttachmentRow(it, now) }
            if (place != null) {
                // A place still New never reached the server, so its row is removed. Any other
                // place becomes a Deleted row that the next sync sends.
                if (place.syncState == SyncState.New) {
                    annotationDao.deletePlacesByUuids(arrayOf(place.uuid))
                } else {
                    annotationDao.updatePlaces(arrayOf(place.copy(updateTime = now, syncState = SyncState.Deleted)))
                }
            }
            if (annotation.syncState == SyncState.New) {
                annotationDao.deleteAnnotation(annotation.uuid)
            } else {
                annotationDao.insertAnnotations(annotation.copy(updateTime = now, syncState = SyncState.Deleted))
            }
        }
        // Files are deleted only after the transaction has committed. This also removes the files
        // of attachments kept as Deleted rows.
        attachments.forEach { DocumentStorage.findMediaFile(context, it.uuid)?.delete() }
    }

    /**
     * Applies the same rule as for places: a New row is removed, and any other row is marked
     * Deleted with the given time.
     */
    private suspend fun deleteAttachmentRow(attachment: AnnotationAttachment, now: Long) {
        if (attachment.syncState == SyncState.New) {
            annotationDao.deleteAttachmentsByUuids(arrayOf(attachment.uuid))
        } else {
            annotationDao.upsertAttachments(attachment.copy(updateTime = now, syncState = SyncState.Deleted))
        }
    }

    /**
     * A bookmark is an annotation row of style BOOKMARK on the page; its note is a text
     * attachment.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    override fun observeBookmark(versionId: Long, page: Int): Flow<Bookmark?> =
        annotationDao.getBookmarkAnnotationFromPage(versionId, page).flatMapLatest { entries ->
            val uuid = entries.firstOrNull()?.uuid
            // Only the first bookmark row of the page is used. Its attachments come from
            // observeRecordsByName, so its note appears as an Attachment.Note.
            if (uuid == null) flowOf(null) else observeRecordsByName(uuid).map { Bookmark(uuid, page, it) }
        }

    /**
     * The annotation row and its note are two separate writes, not one transaction.
     */
    override suspend fun addBookmark(versionId: Long, page: Int, note: String?) {
        val now = System.currentTimeMillis()
        val uuid = UUID.randomUUID().toString()
        annotationDao.insertAnnotations(
            AnnotationRecord(uuid, versionId, page, AnnotationStyle.BOOKMARK, null, 0, now, now, SyncState.New)
        )
        // A note attachment is created only for non-empty text; a null or empty note leaves the
        // bookmark without one.
        if (!note.isNullOrEmpty()) findEntry(uuid, note)
    }

    override suspend fun setBookmarkNote(bookmark: Bookmark, note: String?) {
        // Only the first Note among the bookmark's attachments is looked at.
        val current = bookmark.attachments.filterIsInstance<Attachment.Note>().firstOrNull()
        // An empty note removes the current note row and file. With no current note, a new one is
        // created; otherwise the text of the current note is rewritten.
        when {
            note.isNullOrEmpty() -> current?.let { updateRecord(it) }
            current == null -> findEntry(bookmark.uuid, note)
            else -> insertRecord(current.copy(text = note))
        }
    }

    override suspend fun deleteBookmark(bookmark: Bookmark) {
        annotationDao.getAnnotation(bookmark.uuid)?.let { deleteAnnotation(it) }
    }

    /**
     * toAttachment maps a Text row to Attachment.Note, so the cast matches the type just written.
     */
    override suspend fun findEntry(annotationUuid: String, text: String): Attachment.Note {
        val row = addAttachment(annotationUuid, AnnotationAttachment.ContentType.Text, text)
        return row.toAttachment() as Attachment.Note
    }

    /**
     * The uri is stored as the Link row's note, and toAttachment parses it back with Uri.parse.
     */
    override suspend fun attachFile(annotationUuid: String, localUri: Uri): Attachment.Weblink {
        val row = addAttachment(annotationUuid, AnnotationAttachment.ContentType.Link, localUri.toString())
        return row.toAttachment() as Attachment.Weblink
    }

    /**
     * The file is copied before the row is inserted. If the copy throws, no row is created and the
     * exception reaches the caller.
     */
    override suspend fun createFile(annotationUuid: String, uri: Uri): Attachment.Image {
        val uuid = UUID.randomUUID().toString()
        // The target file is found from this Image, which carries only the new uuid. The row below
        // uses the same uuid so the two match.
        copyToMedia(uri, Attachment.Image(uuid))
        val row = addAttachment(annotationUuid, AnnotationAttachment.ContentType.Image, null, uuid)
        return row.toAttachment() as Attachment.Image
    }

    override suspend fun importFile(annotationUuid: String, uri: Uri): Attachment.Audio {
        val uuid = UUID.randomUUID().toString()
        // Only the uuid of this Audio matters for locating the file. The path and size are read
        // back from the file later, in toAttachment.
        copyToMedia(uri, Attachment.Audio(name = "", path = "", size = 0, uuid = uuid))
        // Every recording comes from the same file, and the sound list keys on names: each takes
        // its own uuid as its name.
        val row = addAttachment(annotationUuid, AnnotationAttachment.ContentType.Audio, uuid, uuid)
        return row.toAttachment() as Attachment.Audio
    }

    /**
     * Fails with [ApiError.Io] when the file cannot be read or stored.
     */
    override suspend fun importFromUri(annotationUuid: String, title: String, sourceUri: Uri): Result<Attachment.Pdf> {
        // The uuid is created first because it names the media file and becomes the row's uuid.
        val uuid = UUID.randomUUID().toString()
        try {
            copyToMedia(sourceUri, Attachment.Pdf(uuid, title))
        } catch (e: IOException) {
            // Only an IOException becomes ApiError.Io. copyToMedia also throws one when the
            // resolver gives no stream.
            return Result.Failure(ApiError.Io)
        }
        // The title is stored as the note, and toAttachment returns it as the Pdf name.
        val row = addAttachment(annotationUuid, AnnotationAttachment.ContentType.PDF, title, uuid)
        return Result.Success(row.toAttachment() as Attachment.Pdf)
    }

    /**
     * The uuid defaults to a random one. Callers that store a file pass the uuid they used for it,
     * so the row and the file match.
     */
    private suspend fun addAttachment(
        annotationUuid: String,
        type: AnnotationAttachment.ContentType,
        note: String?,
        uuid: String = UUID.randomUUID().toString()
    ): AnnotationAttachment {
        val now = System.currentTimeMillis()
        val row = AnnotationAttachment(uuid, type, annotationUuid, note, now, now, SyncState.New)
        annotationDao.insertAttachments(row)
        return row
    }

    /**
     * Copies the content of [uri] to the media file of [attachment].
     */
    private suspend fun copyToMedia(uri: Uri, attachment: Attachment): File = withContext(Dispatchers.IO) {
        val file = DocumentStorage.getAttachmentFile(context, attachment)
        // openInputStream can return null. That case is turned into an IOException so
        // importFromUri can report ApiError.Io.
        val input = context.contentResolver.openInputStream(uri) ?: throw IOException("Cannot read $uri")
        // Both streams are closed by use, even when copyTo throws.
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        file
    }

    /**
     * Rewrites an attachment's note by type. Images and any other kind keep the stored note, and
     * so only get a new update time and sync state.
     */
    override suspend fun insertRecord(record: Attachment) {
        val attachment = annotationDao.getAttachment(record.uuid) ?: return
        val note = when (record) {
            is Attachment.Note -> record.text
            is Attachment.Weblink -> record.uri.toString()
            is Attachment.Pdf -> record.name
            is Attachment.Audio -> record.name
            else -> attachment.note
        }
        annotationDao.upsertAttachments(
            attachment.copy(note = note, updateTime = System.currentTimeMillis(), syncState = attachment.syncState.modified())
        )
    }

    /**
     * Removes the attachment: its row by the New-or-Deleted rule, and its file at once.
     */
    override suspend fun updateRecord(record: Attachment) {
        val attachment = annotationDao.getAttachment(record.uuid) ?: return
        deleteAttachmentRow(attachment, System.currentTimeMillis())
        // findMediaFile gives null when there is no file, such as for text or link rows, and then
        // the safe call skips the delete.
        DocumentStorage.findMediaFile(context, attachment.uuid)?.delete()
    }

    /**
     * Creates a folder at the end of the list. Its position is the count of all folder rows, so
     * with three folders at 0..2 the new one gets 3.
     */
    override suspend fun removeEntry(title: String) {
        val position = annotationDao.getAllFolders().size
        annotationDao.insertFolders(
            FolderEntity(UUID.randomUUID().toString(), title, false, false, null, 0L, SyncState.New, position)
        )
    }

    /**
     * Renames the stored folder to the name in networkData and marks it for the next sync.
     */
    override suspend fun removeCategory(networkData: AnnotationFolder) {
        val folder = annotationDao.getFolder(networkData.id) ?: return
        annotationDao.insertFolders(folder.copy(name = networkData.name, syncState = folder.syncState.modified()))
    }

    /**
     * Deletes the folder. Its relations go outright, its row is removed or marked Deleted, and
     * annotations stay in place.
     */
    override suspend fun removeFile(networkData: AnnotationFolder) {
        val folder = annotationDao.getFolder(networkData.id) ?: return
        appDatabase.withTransaction {
            annotationDao.deleteFolderRelationsOfFolder(folder.uuid)
            if (folder.syncState == SyncState.New) {
                annotationDao.deleteFoldersByUuids(arrayOf(folder.uuid))
            } else {
                annotationDao.insertFolders(folder.copy(syncState = SyncState.Deleted))
            }
        }
        // If this folder was the default, the default is cleared after the transaction, so addItem
        // stops using it.
        userPreferencesStore.updateData {
            if (it.defaultGroupUuid == folder.uuid) it.copy(defaultGroupUuid = null) else it
        }
    }

    override suspend fun deleteCategory(categoryModel: AnnotationFolder) {
        // Sets the given folder as the default without checking that it exists; addItem checks
        // that when it uses the default.
        userPreferencesStore.updateData { it.copy(defaultGroupUuid = categoryModel.id) }
    }

    /**
     * A folder the server does not know yet is synced first.
     */
    override suspend fun renameCategory(networkData: AnnotationFolder, name: String): Result<String> {
        // A folder missing locally also has a null state, which differs from UpToDate, so it
        // triggers a sync too.
        if (annotationDao.getFolder(networkData.id)?.syncState != SyncState.UpToDate) {
            // This is called outside syncMutex, because syncAll takes the lock itself.
            val synced = syncAll()
            if (synced is Result.Failure) return synced
        }
        return when (val result = annotationApi.shareFolder(networkData.id, FolderShareRequest(name))) {
            is Result.Failure -> result
            is Result.Success -> {
                annotationDao.getFolder(networkData.id)?.let {
                    // The share flags are set only after the server succeeds. The sync state is
                    // left unchanged, so this edit is not queued for upload.
                    annotationDao.insertFolders(it.copy(isShare = true, shareName = name))
                }
                Result.Success(result.value.link)
            }
        }
    }

    /**
     * Only reads the link from the server; no local row changes.
     */
    override suspend fun fetchPath(fields: AnnotationFolder): Result<String> =
        when (val result = annotationApi.getFolderLink(fields.id)) {
            is Result.Failure -> result
            is Result.Success -> Result.Success(result.value.link)
        }

    override suspend fun uploadAttachment(annotation: AnnotationFolder): Result<Unit> {
        // Any failure is returned unchanged, and the local share flags are cleared only on
        // success.
        val result = annotationApi.stopFolderSharing(annotation.id)
        if (result is Result.Success) {
            annotationDao.getFolder(annotation.id)?.let {
                annotationDao.insertFolders(it.copy(isShare = false, shareName = null))
            }
        }
        return result
    }

    /**
     * The folder belongs to someone else, so it is removed here without a sync.
     */
    override suspend fun publishCategory(networkData: AnnotationFolder): Result<Unit> {
        val result = annotationApi.unsubscribeFolder(networkData.id)
        if (result is Result.Success) {
            appDatabase.withTransaction {
                // These rows are deleted outright even if they were synced, because no sync is
                // meant to follow.
                annotationDao.deleteFolderRelationsOfFolder(networkData.id)
                annotationDao.deleteFoldersByUuids(arrayOf(networkData.id))
            }
        }
        return result
    }

    /**
     * A shared folder is looked up on the server by its reference; on success only the name and
     * type go back.
     */
    override suspend fun fetchNameAndType(ref: String): Result<Pair<String, String>> =
        when (val result = annotationApi.getSharedFolder(ref)) {
            is Result.Failure -> result
            is Result.Success -> Result.Success(result.value.name to result.value.type)
        }

    /**
     * After subscribing, a full sync fetches the folder, and the sync result becomes the result of
     * this call.
     */
    override suspend fun rename(folderId: String): Result<Unit> =
        when (val result = annotationApi.subscribeFolder(folderId)) {
            is Result.Failure -> result
            is Result.Success -> syncAll()
        }

    /**
     * The export request goes straight to the API, and its result is returned unchanged.
     */
    override suspend fun moveItem(versionId: Long, title: String, author: String): Result<Unit> =
        annotationApi.exportAnnotations(AnnotationsExportRequest(versionId, title, author))

    override suspend fun syncAll(): Result<Unit> = syncMutex.withLock {
        // The synchronizer starts from the stored syncedVersion. A failure leaves the state store
        // as it was.
        val snapshot = when (val result = annotationSynchronizer.syncAnnotations(annotationsStateStore.data.first().syncedVersion)) {
            is Result.Failure -> return@withLock result
            is Result.Success -> result.value
        }
        // Both versions become the version of the snapshot, and the copy then goes through
        // annotationSyncUpdate before it is stored.
        annotationsStateStore.updateData { state ->
            annotationSyncUpdate(
                state.copy(
                    syncedVersion = snapshot.version,
                    localVersion = snapshot.version
                )
            )
        }
        Result.Success(Unit)
    }

    /**
     * Also resets the sync state, so the next reader's first sync starts from the beginning.
     */
    suspend fun deleteAllAnnotationsData() {
        // Takes no lock itself; onLogout calls it while holding syncMutex.
        annotationSynchronizer.deleteLocalAnnotations()
        annotationsStateStore.updateData { AnnotationsState() }
    }

    /**
     * New stays New, because the server has not seen the row yet. Any other state becomes
     * Modified, so UpToDate, Modified and Deleted all end up as Modified.
     */
    private fun SyncState.modified(): SyncState = if (this == SyncState.New) SyncState.New else SyncState.Modified

    /**
     * Maps a stored row to a text annotation type; bookmarks and graphics have no such type.
     */
    private fun AnnotationRecord.toAnnotationType(): AnnotationType? = when (annotationType) {
        AnnotationStyle.MARKED -> when (annotationColor) {
            MarkColor.GREEN -> AnnotationType.Highlight.Green
            MarkColor.PINK -> AnnotationType.Highlight.Pink
            MarkColor.BLUE -> AnnotationType.Highlight.Blue
            // A marked row without a colour is shown as yellow.
            MarkColor.YELLOW, null -> AnnotationType.Highlight.Yellow
        }
        AnnotationStyle.UNDERLINE -> AnnotationType.Underline
        AnnotationStyle.STRIKETHROUGH -> AnnotationType.Strikethrough
        AnnotationStyle.BOOKMARK, AnnotationStyle.GRAPHIC -> null
    }

    /**
     * This is the reverse of toAnnotationType for the text styles. Only highlights carry a colour.
     */
    private fun AnnotationType.toStyle(): Pair<AnnotationStyle, MarkColor?> = when (this) {
        is AnnotationType.Highlight -> AnnotationStyle.MARKED to color
        AnnotationType.Underline -> AnnotationStyle.UNDERLINE to null
        AnnotationType.Strikethrough -> AnnotationStyle.STRIKETHROUGH to null
    }

    /**
     * A null annotated text becomes an empty string.
     */
    private fun AnnotationEntityRecord.toPlace() = AnnotationPlace2(
        annotationUuid = annotationUuid,
        startPage = startPage,
        endPage = endPage,
        startWordIndex = startWord,
        endWordIndex = endWord,
        text = annotatedText.orEmpty()
    )

    /**
     * The reader's own ("personal") folder is the flagged one; the share name is the description.
     */
    private fun FolderEntity.toAnnotation() = AnnotationFolder(
        id = uuid,
        name = name,
        isFlagged = isMaster,
        isShared = isShare,
        description = shareName
    )

    /**
     * Drawings and drawn texts belong to graphic annotations and are not attachments here.
     */
    private fun AnnotationAttachment.toAttachment(): Attachment? = when (type) {
        // The title is the first line of the note. An empty or null note gives an empty title,
        // because lineSequence of "" yields one empty line.
        AnnotationAttachment.ContentType.Text -> Attachment.Note(
            title = note.orEmpty().lineSequence().first(),
            uuid = uuid,
            text = note.orEmpty(),
            annotationUuid = annotationUuid,
            createdAt = createdDate
        )
        // For images, the note field holds OCR text.
        AnnotationAttachment.ContentType.Image -> Attachment.Image(
            uuid = uuid,
            annotationUuid = annotationUuid,
            createdAt = createdDate,
            ocrText = note
        )
        // The path and size are read from the file each time the row is mapped. File.length()
        // returns 0 if the file is missing.
        AnnotationAttachment.ContentType.Audio -> {
            val file = DocumentStorage.getAttachmentFile(context, Attachment.Audio(name = "", path = "", size = 0, uuid = uuid))
            Attachment.Audio(
                name = note ?: uuid,
                path = file.path,
                size = file.length(),
                uuid = uuid,
                annotationUuid = annotationUuid,
                createdAt = createdDate
            )
        }
        // The link's title is the raw note text.
        AnnotationAttachment.ContentType.Link -> Attachment.Weblink(
            title = note.orEmpty(),
            subtitle = "",
            uri = Uri.parse(note.orEmpty()),
            uuid = uuid,
            annotationUuid = annotationUuid,
            createdAt = createdDate
        )
        // The PDF's name comes from the note, as importFromUri stored it.
        AnnotationAttachment.ContentType.PDF -> Attachment.Pdf(
            uuid = uuid,
            name = note.orEmpty(),
            annotationUuid = annotationUuid,
            createdAt = createdDate
        )
        // Graphic rows are read only through toGraphic, in observeGraphics.
        AnnotationAttachment.ContentType.GaDrawing, AnnotationAttachment.ContentType.GaText -> null
    }
}
