/*
 * Room data access for annotations and their folders, places, attachments and folder links, each
 * kept in its own table. Suspend methods run one-shot reads and writes, while Flow methods re-run
 * their query and emit again whenever Room sees a change to a table they read. Every table carries
 * a syncState: rows marked Deleted stay stored and the display queries filter them out, the
 * getDeleted methods list their uuids, the set*SyncState methods move rows between states in bulk,
 * and the nonSynced counts track everything not UpToDate. The methods with bodies group several
 * writes into one transaction, so those writes commit or roll back together.
 */
package annotation.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import app.annotation.AnnotationStyle
import app.model.SyncState
import kotlinx.coroutines.flow.Flow
import entity.Annotation2
import entity.AnnotationAttachment
import entity.AnnotationEntityRecord
import entity.AnnotationEntry
import entity.AnnotationFolderRelation
import entity.AnnotationView
import entity.FolderEntity

@Dao
interface AnnotationsDao {

  /**
   * A row whose primary key already exists is replaced, so this both adds new annotations and
   * overwrites edited ones.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertAnnotations(vararg annotations: Annotation2)

  /**
   * Room matches the given rows by primary key and deletes them outright, without going through
   * the Deleted sync state.
   */
  @Delete
  suspend fun deleteAnnotationsRows(items: Array<Annotation2>)

  /**
   * Removes the row itself; marking an annotation Deleted instead goes through
   * setAnnotationsSyncState.
   */
  @Transaction
  @Query("DELETE FROM annotation WHERE uuid = :uuid")
  suspend fun deleteAnnotation(uuid: String)

  /**
   * Room expands the array into the IN list; an empty array deletes nothing.
   */
  @Query("DELETE FROM annotation WHERE uuid IN (:uuids)")
  suspend fun deleteAnnotationsByUuids(uuids: Array<String>)

  @Delete
  suspend fun deleteFolders(items: Array<FolderEntity>)

  @Query("DELETE FROM annotation_folder WHERE uuid IN (:uuids)")
  suspend fun deleteFoldersByUuids(uuids: Array<String>)

  @Query("DELETE FROM annotation_place WHERE uuid IN (:uuids)")
  suspend fun deletePlacesByUuids(uuids: Array<String>)

  /**
   * displayOrder sorts first and createdDate breaks ties: rows (order 1, created 5), (order 0,
   * created 9) and (order 1, created 3) come back as order 0, then created 3, then created 5. Rows
   * marked Deleted are included.
   */
  @Transaction
  @Query("SELECT * FROM annotation WHERE versionId = :versionId ORDER BY displayOrder, createdDate")
  suspend fun getAnnotationsForVersion(versionId: Long): List<Annotation2>

  @Query("SELECT * FROM annotation")
  suspend fun getAllAnnotations(): List<Annotation2>

  @Transaction
  @Query("SELECT * FROM annotation WHERE uuid in (:uuids)")
  suspend fun getAnnotationsByUuids(uuids: Array<String>): List<Annotation2>

  @Transaction
  @Query("SELECT uuid, displayOrder, 0 as attachmentCount FROM annotation WHERE versionId = :versionId AND page = :page " +
    "AND style = :style AND syncState != :syncState " +
    "ORDER BY displayOrder, createdDate")
  /**
   * attachmentCount is the constant 0 here rather than a real count; style defaults to GRAPHIC and
   * rows marked Deleted are skipped.
   */
  fun getAllGraphicAnnotationForPage(
    versionId: Long,
    page: Int,
    style: AnnotationStyle = AnnotationStyle.GRAPHIC,
    syncState: SyncState = SyncState.Deleted
  ): Flow<List<AnnotationEntry>>

  /**
   * Same version, page and style filter and order as the page query, cut to its first row. The
   * Flow emits null when the page has no graphic annotation.
   */
  @Transaction
  @Query("""
     SELECT uuid, displayOrder, 0 as attachmentCount FROM annotation WHERE versionId = :versionId AND page = :page AND style = :style
        ORDER BY displayOrder, createdDate
        LIMIT 1
    """)
  /**
   * Unlike getAllGraphicAnnotationForPage, this query has no syncState condition, so the first row
   * may be one marked Deleted.
   */
  fun getBaseGraphicAnnotationForPage(
    versionId: Long,
    page: Int,
    style: AnnotationStyle = AnnotationStyle.GRAPHIC
  ): Flow<AnnotationEntry?>

  /**
   * With the default argument, lists the uuids of annotations marked Deleted that are still
   * stored; the three methods below do the same for folders, places and attachments.
   */
  @Query("SELECT uuid FROM annotation WHERE syncState = :syncState")
  suspend fun getDeletedAnnotationsUuids(syncState: SyncState = SyncState.Deleted): List<String>

  @Query("SELECT uuid FROM annotation_folder WHERE syncState = :syncState")
  suspend fun getDeletedAnnotationFolderUuids(syncState: SyncState = SyncState.Deleted): List<String>

  @Query("SELECT uuid FROM annotation_place WHERE syncState = :syncState")
  suspend fun getDeletedAnnotationPlacesUuids(syncState: SyncState = SyncState.Deleted): List<String>

  @Query("SELECT uuid FROM annotation_attachment WHERE syncState = :syncState")
  suspend fun getDeletedAnnotationAttachmentsUuids(syncState: SyncState = SyncState.Deleted): List<String>

  @Query("SELECT * FROM annotation_folder WHERE syncState = :syncState")
  suspend fun getFoldersByState(syncState: SyncState): List<FolderEntity>

  @Query("SELECT * FROM annotation_folder")
  suspend fun getAllFolders(): List<FolderEntity>

  @Query("SELECT * FROM annotation_place WHERE syncState = :syncState")
  suspend fun getPlacesByState(syncState: SyncState): List<AnnotationEntityRecord>

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertFolders(vararg folders: FolderEntity)

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertPlaces(vararg places: AnnotationEntityRecord)

  /**
   * No conflict strategy is given, so Room's default ABORT applies and a duplicate key throws
   * instead of overwriting; upsertAttachments is the replacing form.
   */
  @Insert
  suspend fun insertAttachments(vararg attachments: AnnotationAttachment)

  /**
   * Also ABORT on conflict, which is why the reassigning methods below delete an annotation's old
   * relations before inserting the new ones.
   */
  @Insert
  suspend fun insertFolderRelations(vararg relations: AnnotationFolderRelation)

  @Delete
  suspend fun deleteAttachments(attachments: Array<AnnotationAttachment>)

  @Query("DELETE FROM annotation_attachment WHERE uuid IN (:uuids)")
  suspend fun deleteAttachmentsByUuids(uuids: Array<String>)

  /**
   * Includes attachments marked Deleted; getDisplayedAnnotationAttachments is the filtered form.
   */
  @Query("SELECT * FROM annotation_attachment WHERE annotationUuid = :uuid ORDER BY createdDate")
  fun getAttachmentsForAnnotation(uuid: String): Flow<List<AnnotationAttachment>>

  @Query("SELECT * FROM annotation_attachment WHERE annotationUuid = :uuid AND syncState != :syncState ORDER BY createdDate")
  fun getDisplayedAnnotationAttachments(
    uuid: String,
    syncState: SyncState = SyncState.Deleted,
  ): Flow<List<AnnotationAttachment>>

  /**
   * Goes from the annotation uuid through the relation table to the folder rows; folders marked
   * Deleted are not filtered out.
   */
  @Query("SELECT * FROM annotation_folder INNER JOIN annotation_folder_relation ON annotation_folder.uuid = annotation_folder_relation.idFolder WHERE idAnnotation = :uuid")
  suspend fun getFoldersForAnnotation(uuid: String): List<FolderEntity>

  /**
   * Reads only the relation table, so a folder uuid is returned even when no matching folder row
   * exists.
   */
  @Query("SELECT idFolder FROM annotation_folder_relation WHERE idAnnotation = :uuid")
  suspend fun getFolderUuidsForAnnotation(uuid: String): List<String>

  /**
   * Removes the annotation from all its folders; the annotation row stays.
   */
  @Query("DELETE FROM annotation_folder_relation WHERE idAnnotation = :uuid")
  suspend fun deleteFolderRelations(uuid: String)

  @Query("SELECT * FROM annotation_place WHERE syncState = :syncState")
  suspend fun getPlaces(syncState: SyncState): List<AnnotationEntityRecord>

  @Query("SELECT * FROM annotation_attachment WHERE syncState = :syncState")
  suspend fun getAttachments(syncState: SyncState): List<AnnotationAttachment>

  @Query("SELECT * FROM annotation_attachment")
  suspend fun getAllAttachments(): List<AnnotationAttachment>

  @Query("SELECT * FROM annotation_place")
  suspend fun getAllPlaces(): List<AnnotationEntityRecord>

  @Transaction
  @Query(
    "SELECT * FROM annotation_folder WHERE syncState != :syncState ORDER BY position"
  )
  /**
   * Excludes folders marked Deleted and orders the rest by their position column.
   */
  fun getDisplayedAnnotationFolders(syncState: SyncState = SyncState.Deleted): Flow<List<FolderEntity>>

  @Transaction
  @Query(
    """
        SELECT uuid, displayOrder, (SELECT COUNT(*) FROM annotation_attachment WHERE annotationUuid = annotation.uuid)
        as attachmentCount
        FROM annotation WHERE versionId = :versionId AND style IN(:styles) AND syncState != :syncState ORDER BY displayOrder, createdDate
    """
  )
  /**
   * The correlated subquery counts every attachment row of each annotation, including ones marked
   * Deleted. styles defaults to the companion list, and an empty list makes the IN match nothing.
   */
  fun getRegularAnnotationsWithAttachments(
    versionId: Long,
    styles: List<AnnotationStyle> = AnnotationsDao.styles,
    syncState: SyncState = SyncState.Deleted
  ): Flow<List<AnnotationEntry>>

  @Transaction
  @Query(
    """
        SELECT uuid, displayOrder, 0 as attachmentCount FROM annotation WHERE versionId = :versionId AND page = :page
        AND style IN(:styles) AND syncState != :syncState ORDER BY displayOrder, createdDate
    """
  )
  /**
   * The same filters as above, limited to one page, but here attachmentCount is the constant 0.
   */
  fun getRegularAnnotationsFromPage(
    versionId: Long,
    page: Int,
    styles: List<AnnotationStyle> = AnnotationsDao.styles,
    syncState: SyncState = SyncState.Deleted
  ): Flow<List<AnnotationView>>

  @Transaction
  @Query(
    """
        SELECT uuid, displayOrder, 0 as attachmentCount
        FROM annotation
        WHERE versionId = :versionId AND page = :page AND style = :style AND syncState != :syncState
        ORDER BY displayOrder, createdDate
    """
  )
  /**
   * Returns the bookmarks of one page in display order, excluding Deleted;
   * getBookmarkAnnotationForVersion drops the page condition.
   */
  fun getBookmarkAnnotationFromPage(
    versionId: Long,
    page: Int,
    style: AnnotationStyle = AnnotationStyle.BOOKMARK,
    syncState: SyncState = SyncState.Deleted
  ): Flow<List<AnnotationEntry>>

  @Transaction
  @Query(
    """
        SELECT uuid, displayOrder, 0 as attachmentCount
        FROM annotation
        WHERE versionId = :versionId AND style = :style AND syncState != :syncState
        ORDER BY displayOrder, createdDate
    """
  )
  fun getBookmarkAnnotationForVersion(
    versionId: Long,
    style: AnnotationStyle = AnnotationStyle.BOOKMARK,
    syncState: SyncState = SyncState.Deleted
  ): Flow<List<AnnotationEntry>>

  /**
   * Selects createdDate in place of displayOrder and counts all attachment rows of the annotation.
   * Because of the versionId condition, a uuid from another version matches nothing.
   */
  @Query("SELECT uuid, createdDate, (SELECT COUNT(*) FROM annotation_attachment WHERE annotationUuid = annotation.uuid) as attachmentCount FROM annotation WHERE versionId = :versionId AND uuid = :uuid")
  fun getAnnotationView(versionId: Long, uuid: String): Flow<AnnotationView>

  @Query("SELECT * FROM annotation_place WHERE uuid = :uuid")
  fun getAnnotationPlace(uuid: String): Flow<AnnotationEntityRecord>

  /**
   * Counts every row whose state is not UpToDate, so rows marked Deleted are counted too; the
   * three counts below apply the same rule to the other tables.
   */
  @Query("SELECT COUNT(*) from annotation WHERE syncState != :syncState ")
  fun nonSyncedAnnotationsCount(syncState: SyncState = SyncState.UpToDate): Flow<Int>

  @Query("SELECT COUNT(*) from annotation_folder WHERE syncState != :syncState ")
  fun nonSyncedAnnotationFoldersCount(syncState: SyncState = SyncState.UpToDate): Flow<Int>

  @Query("SELECT COUNT(*) from annotation_place WHERE syncState != :syncState ")
  fun nonSyncedAnnotationPlacesCount(syncState: SyncState = SyncState.UpToDate): Flow<Int>

  @Query("SELECT COUNT(*) from annotation_attachment WHERE syncState != :syncState ")
  fun nonSyncedAnnotationAttachmentsCount(syncState: SyncState = SyncState.UpToDate): Flow<Int>

  /**
   * uuid is the folder the new annotation is linked to. The annotation, its folder relation and
   * its place are written in that order in one transaction. If the relation already exists, the
   * ABORT insert throws and nothing from this call is kept.
   */
  @Transaction
  suspend fun insertAnnotationWithPlace(annotation: Annotation2, place: AnnotationEntityRecord, uuid: String) {
    insertAnnotations(annotation)
    insertFolderRelations(AnnotationFolderRelation(annotation.uuid, uuid))
    insertPlaces(place)
  }

  /**
   * Replaces the annotation row, then rebuilds its folder set. With old folders a and b and uuids
   * [b, c], the relations end as exactly b and c. An empty list leaves the annotation in no
   * folder.
   */
  @Transaction
  suspend fun insertAnnotationAndItsFolderRelations(annotation: Annotation2, uuids: List<String>) {
    insertAnnotations(annotation)
    deleteFolderRelations(annotation.uuid)
    insertFolderRelations(*uuids.map { AnnotationFolderRelation(annotation.uuid, it) }.toTypedArray())
  }

  /**
   * Does the same relation rebuild without writing the annotation; only annotation.uuid is read.
   */
  @Transaction
  suspend fun reassignAnnotationFolders(annotation: Annotation2, uuids: List<String>) {
    deleteFolderRelations(annotation.uuid)
    insertFolderRelations(*uuids.map { AnnotationFolderRelation(annotation.uuid, it) }.toTypedArray())
  }

  /**
   * Despite its name, this is a REPLACE insert, so places not yet stored are added as well as
   * existing ones overwritten.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun updatePlaces(places: Array<AnnotationEntityRecord>)

  // Stores the default "personal" folder as already synced.
  @Transaction
  suspend fun insertPersonalFolder() {
    // Because of REPLACE, calling this again overwrites the stored personal folder with these
    // values.
    insertFolders(FolderEntity("personal", null, true, false, null, 0L, SyncState.UpToDate))
  }

  @Query("SELECT * FROM annotation WHERE uuid = :uuid")
  suspend fun getAnnotation(uuid: String): Annotation2?

  @Query("SELECT * FROM annotation WHERE syncState = :syncState")
  suspend fun getAnnotationsByState(syncState: SyncState): List<Annotation2>

  /**
   * There is no ORDER BY, so row order is whatever SQLite returns.
   */
  @Query("SELECT * FROM annotation WHERE versionId = :versionId AND page = :page AND style = :style AND syncState != :syncState")
  suspend fun getAnnotationsForPage(
    versionId: Long,
    page: Int,
    style: AnnotationStyle,
    syncState: SyncState = SyncState.Deleted,
  ): List<Annotation2>

  /**
   * The annotations of a version not marked Deleted, in display order.
   */
  @Query("SELECT * FROM annotation WHERE versionId = :versionId AND syncState != :syncState ORDER BY displayOrder, createdDate")
  fun observeAnnotationsForVersion(versionId: Long, syncState: SyncState = SyncState.Deleted): Flow<List<Annotation2>>

  /**
   * Places are filtered on their own versionId and syncState, not through the annotation table.
   */
  @Query("SELECT * FROM annotation_place WHERE versionId = :versionId AND syncState != :syncState")
  fun observePlacesForVersion(versionId: Long, syncState: SyncState = SyncState.Deleted): Flow<List<AnnotationEntityRecord>>

  /**
   * With LIMIT 1 and a nullable return, this gives null when the annotation has no place and one
   * arbitrary row when it has several.
   */
  @Query("SELECT * FROM annotation_place WHERE annotationUuid = :annotationUuid LIMIT 1")
  suspend fun getPlaceForAnnotation(annotationUuid: String): AnnotationEntityRecord?

  @Query("SELECT * FROM annotation_folder_relation")
  fun observeFolderRelations(): Flow<List<AnnotationFolderRelation>>

  /**
   * Empties a folder of all its annotations; the folder row and the annotation rows stay.
   */
  @Query("DELETE FROM annotation_folder_relation WHERE idFolder = :uuid")
  suspend fun deleteFolderRelationsOfFolder(uuid: String)

  @Query("SELECT * FROM annotation_folder WHERE uuid = :uuid")
  suspend fun getFolder(uuid: String): FolderEntity?

  /**
   * The attachments of the annotations of a version, not marked Deleted, oldest first.
   */
  @Query(
    "SELECT annotation_attachment.* FROM annotation_attachment INNER JOIN annotation " +
      "ON annotation.uuid = annotation_attachment.annotationUuid " +
      "WHERE annotation.versionId = :versionId AND annotation_attachment.syncState != :syncState " +
      "ORDER BY annotation_attachment.createdDate"
  )
  /**
   * The inner join drops attachments whose annotationUuid matches no annotation row. Only the
   * attachment's own syncState is checked, not the annotation's.
   */
  fun observeAttachmentsForVersion(versionId: Long, syncState: SyncState = SyncState.Deleted): Flow<List<AnnotationAttachment>>

  @Query("SELECT * FROM annotation_attachment WHERE uuid = :uuid")
  suspend fun getAttachment(uuid: String): AnnotationAttachment?

  @Query("SELECT * FROM annotation_attachment WHERE annotationUuid = :annotationUuid")
  suspend fun getAttachmentsOfAnnotation(annotationUuid: String): List<AnnotationAttachment>

  /**
   * Unlike insertAttachments, this overwrites a row whose key already exists.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  suspend fun upsertAttachments(vararg attachments: AnnotationAttachment)

  /**
   * Sets one state on every listed row; uuids that are not present are ignored, and an empty list
   * changes nothing. The next three methods do the same for places, attachments and folders.
   */
  @Query("UPDATE annotation SET syncState = :syncState WHERE uuid IN (:uuids)")
  suspend fun setAnnotationsSyncState(uuids: List<String>, syncState: SyncState)

  @Query("UPDATE annotation_place SET syncState = :syncState WHERE uuid IN (:uuids)")
  suspend fun setPlacesSyncState(uuids: List<String>, syncState: SyncState)

  @Query("UPDATE annotation_attachment SET syncState = :syncState WHERE uuid IN (:uuids)")
  suspend fun setAttachmentsSyncState(uuids: List<String>, syncState: SyncState)

  @Query("UPDATE annotation_folder SET syncState = :syncState WHERE uuid IN (:uuids)")
  suspend fun setFoldersSyncState(uuids: List<String>, syncState: SyncState)

  /**
   * Each clear method is a single statement of its own; none is wrapped in a transaction with the
   * others here.
   */
  @Query("DELETE FROM annotation")
  suspend fun clearAnnotations()

  @Query("DELETE FROM annotation_place")
  suspend fun clearPlaces()

  @Query("DELETE FROM annotation_attachment")
  suspend fun clearAttachments()

  @Query("DELETE FROM annotation_folder")
  suspend fun clearFolders()

  @Query("DELETE FROM annotation_folder_relation")
  suspend fun clearFolderRelations()

  companion object {
    // This is the default style list for the regular annotation queries; GRAPHIC and BOOKMARK rows
    // are served by their own queries instead.
    val styles = listOf(
      AnnotationStyle.MARKED,
      AnnotationStyle.STRIKETHROUGH,
      AnnotationStyle.UNDERLINE,
    )
  }
}
