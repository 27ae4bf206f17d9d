/*
 * Runs one round of annotation sync with the server and can wipe the local annotation store.
 * syncAnnotations gathers every New or Modified row and the uuids of deleted rows, then sends them
 * with the last synced version. On success it applies the answer in one transaction: sent rows
 * become UpToDate, deletions from both sides are carried out and the server's rows are written.
 * The files of removed attachments are deleted afterwards. The private mappers convert between
 * entities and DTOs and mark every incoming row UpToDate.
 */
package app.annotations

import android.content.Context
import androidx.room.withTransaction
import api.AnnotationApi
import app.dto.AnnotationAttachmentDTO
import app.dto.AnnotationDTO
import app.dto.AnnotationFolderDTO
import app.dto.AnnotationPlaceDTO
import app.dto.AnnotationsSyncRequest
import app.dto.AnnotationsSyncResponse
import app.model.SyncState
import app.storage.DocumentStorage
import de.peltetro.lookup.data.source.local.AppDatabase
import entity.Annotation2
import entity.AnnotationAttachment
import entity.AnnotationEntityRecord
import entity.FolderEntity
import result.Result

/**
 * Exchanges the annotation tables with the server: sends the rows changed on the device since the
 * last sync and the uuids deleted, then stores what the server sends back as synced. Also clears
 * all local annotation data.
 */
class AnnotationSynchronizer(
    private val context: Context,
    private val appDatabase: AppDatabase,
    private val annotationApi: AnnotationApi,
) {

    /**
     * A getter, so each use asks the database for its DAO instead of keeping one.
     */
    private val dao get() = appDatabase.annotationsDao()

    /**
     * Syncs from the server [version] the device last synced to. On failure nothing local is
     * changed; on success the answer (with the server's new version) is returned after it was
     * stored.
     */
    suspend fun syncAnnotations(version: Long): Result<AnnotationsSyncResponse> {
        // Taken before any rows are read and compared with updateTime, so both must use the same
        // millisecond clock. For example, if the sync starts at 1000 and an annotation is saved at
        // 1500 while the request is out, that annotation is held back.
        val startedAt = System.currentTimeMillis()
        // New and Modified rows together are what the device sends; UpToDate rows are left out.
        val annotations = dao.getAnnotationsByState(SyncState.New) + dao.getAnnotationsByState(SyncState.Modified)
        val places = dao.getPlacesByState(SyncState.New) + dao.getPlacesByState(SyncState.Modified)
        val attachments = dao.getAttachments(SyncState.New) + dao.getAttachments(SyncState.Modified)
        val folders = dao.getFoldersByState(SyncState.New) + dao.getFoldersByState(SyncState.Modified)
        // Deleted rows travel by uuid only.
        val deletedAnnotations = dao.getDeletedAnnotationsUuids()
        val deletedPlaces = dao.getDeletedAnnotationPlacesUuids()
        val deletedAttachments = dao.getDeletedAnnotationAttachmentsUuids()
        val deletedFolders = dao.getDeletedAnnotationFolderUuids()
        // Folder uuids are read per annotation, so folder membership travels with each annotation
        // rather than as separate rows.
        val request = AnnotationsSyncRequest(
            version = version,
            annotations = annotations.map { it.toDto(dao.getFolderUuidsForAnnotation(it.uuid)) },
            places = places.map { it.toDto() },
            attachments = attachments.map { it.toDto() },
            folders = folders.map { it.toDto() },
            deletedAnnotations = deletedAnnotations,
            deletedPlaces = deletedPlaces,
            deletedAttachments = deletedAttachments,
            deletedFolders = deletedFolders,
        )
        // Returning here, before the transaction, leaves every local state as it was, so the same
        // rows are sent again at the next sync.
        val response = when (val result = annotationApi.syncAnnotations(request)) {
            is Result.Failure -> return result
            is Result.Success -> result.value
        }
        // Computed outside the transaction because the files of these attachments are deleted only
        // after it commits.
        val removedAttachments = (deletedAttachments + response.deletedAttachments).distinct()
        appDatabase.withTransaction {
            // An annotation changed here while the request was under way (e.g. put into a folder)
            // keeps its change for the next sync instead of taking the server's older row.
            val changed = (dao.getAnnotationsByState(SyncState.New) + dao.getAnnotationsByState(SyncState.Modified))
                .filter { it.updateTime >= startedAt }.map { it.uuid }.toSet()
            // What was sent is on the server now.
            dao.setAnnotationsSyncState(annotations.map { it.uuid } - changed, SyncState.UpToDate)
            // Unlike annotations, places, attachments and folders are all marked UpToDate without
            // the startedAt check.
            dao.setPlacesSyncState(places.map { it.uuid }, SyncState.UpToDate)
            dao.setAttachmentsSyncState(attachments.map { it.uuid }, SyncState.UpToDate)
            dao.setFoldersSyncState(folders.map { it.uuid }, SyncState.UpToDate)
            // Deletions on both sides are final.
            (deletedAnnotations + response.deletedAnnotations).distinct().forEach { dao.deleteFolderRelations(it) }
            // Its folder relations were removed just before. A uuid deleted on both sides is
            // handled once because of distinct.
            dao.deleteAnnotationsByUuids((deletedAnnotations + response.deletedAnnotations).distinct().toTypedArray())
            dao.deletePlacesByUuids((deletedPlaces + response.deletedPlaces).distinct().toTypedArray())
            dao.deleteAttachmentsByUuids(removedAttachments.toTypedArray())
            (deletedFolders + response.deletedFolders).distinct().forEach { dao.deleteFolderRelationsOfFolder(it) }
            // Each folder's relations are removed first, the same order used for annotations.
            dao.deleteFoldersByUuids((deletedFolders + response.deletedFolders).distinct().toTypedArray())
            // The server's rows replace the local ones.
            dao.insertFolders(*response.folders.map { it.toEntity() }.toTypedArray())
            // A held-back annotation also keeps its local folder relations. For the others, the
            // server's folders list is written with the row.
            response.annotations.filter { it.uuid !in changed }.forEach { dao.insertAnnotationAndItsFolderRelations(it.toEntity(), it.folders) }
            dao.insertPlaces(*response.places.map { it.toEntity() }.toTypedArray())
            dao.upsertAttachments(*response.attachments.map { it.toEntity() }.toTypedArray())
        }
        // Files go only after the commit; if the transaction throws, this line is never reached
        // and the files stay.
        removedAttachments.forEach { DocumentStorage.findMediaFile(context, it)?.delete() }
        return Result.Success(response)
    }

    /**
     * Removes every annotation, place, attachment (with its file), folder and folder relation, and
     * stores the reader's "personal" folder again.
     */
    suspend fun deleteLocalAnnotations() {
        // Read before clearing, because the attachment uuids that name the files are gone once the
        // rows are cleared.
        val attachments = dao.getAllAttachments()
        appDatabase.withTransaction {
            dao.clearFolderRelations()
            dao.clearAttachments()
            dao.clearPlaces()
            dao.clearAnnotations()
            dao.clearFolders()
            // Written in the same transaction, so the personal folder is already back when the
            // cleared tables are committed.
            dao.insertPersonalFolder()
        }
        // Attachments without a file are skipped through the null from findMediaFile.
        attachments.forEach { DocumentStorage.findMediaFile(context, it.uuid)?.delete() }
    }

    /**
     * The entity's annotationType and annotationColor become style and color. The folders are
     * passed in because the annotation row does not hold them.
     */
    private fun Annotation2.toDto(folders: List<String>) = AnnotationDTO(
        uuid = uuid,
        versionId = versionId,
        page = page,
        style = annotationType,
        color = annotationColor,
        displayOrder = displayOrder,
        createdDate = createdDate,
        updateTime = updateTime,
        folders = folders,
    )

    /**
     * Incoming rows are stored as UpToDate so they are not sent back at the next sync. Folders
     * come through separately as relations.
     */
    private fun AnnotationDTO.toEntity() = Annotation2(
        uuid = uuid,
        versionId = versionId,
        page = page,
        annotationType = style,
        annotationColor = color,
        displayOrder = displayOrder,
        createdDate = createdDate,
        updateTime = updateTime,
        syncState = SyncState.UpToDate,
    )

    private fun AnnotationEntityRecord.toDto() = AnnotationPlaceDTO(
        uuid = uuid,
        annotationUuid = annotationUuid,
        versionId = versionId,
        updateTime = updateTime,
        startPage = startPage,
        endPage = endPage,
        startWord = startWord,
        endWord = endWord,
        annotatedText = annotatedText,
    )

    /**
     * Like every toEntity here, this stamps the row UpToDate; every other field is copied as it
     * is.
     */
    private fun AnnotationPlaceDTO.toEntity() = AnnotationEntityRecord(
        uuid = uuid,
        annotationUuid = annotationUuid,
        versionId = versionId,
        updateTime = updateTime,
        syncState = SyncState.UpToDate,
        startPage = startPage,
        endPage = endPage,
        startWord = startWord,
        endWord = endWord,
        annotatedText = annotatedText,
    )

    /**
     * Outgoing attachments carry only the attachment fields; the file itself is not part of the
     * request.
     */
    private fun AnnotationAttachment.toDto() = AnnotationAttachmentDTO(
        uuid = uuid,
        type = type,
        annotationUuid = annotationUuid,
        note = note,
        createdDate = createdDate,
        updateTime = updateTime,
    )

    private fun AnnotationAttachmentDTO.toEntity() = AnnotationAttachment(
        uuid = uuid,
        type = type,
        annotationUuid = annotationUuid,
        note = note,
        createdDate = createdDate,
        updateTime = updateTime,
        syncState = SyncState.UpToDate,
    )

    private fun FolderEntity.toDto() = AnnotationFolderDTO(
        uuid = uuid,
        name = name,
        isMaster = isMaster,
        isShare = isShare,
        shareName = shareName,
        version = version,
        position = position,
    )

    /**
     * Folders from the server replace local ones as UpToDate, keeping the server's version and
     * position.
     */
    private fun AnnotationFolderDTO.toEntity() = FolderEntity(
        uuid = uuid,
        name = name,
        isMaster = isMaster,
        isShare = isShare,
        shareName = shareName,
        version = version,
        syncState = SyncState.UpToDate,
        position = position,
    )
}
