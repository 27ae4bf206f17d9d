/*
 * Keeps media rows and the media_relation rows that tie media to documents and their pages. Two
 * keys are in play. Relations and the per-document queries join on media_id, while getMedia and
 * updateMediaState look media up by external_id. insertMediaAndRelations writes media before the
 * relations that refer to them. Relations are read either per document, in page order, or per
 * media.
 */
package annotation.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import app.model.CoverLoadingStatus
import entity.Media
import entity.MediaRelation

@Dao
interface MediaDao {
    /**
     * Media with existing keys are replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMedia(media: List<Media>)

    // Добавление relation
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMediaRelation(relation: MediaRelation)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMediaRelations(relations: List<MediaRelation>)

    /**
     * Matches the row by the entity's primary key; an unknown key changes nothing.
     */
    @Update
    suspend fun updateMedia(media: Media)

    /**
     * mediaId is matched against external_id, not media_id.
     */
    @Query("UPDATE media SET state = :state WHERE external_id = :mediaId")
    suspend fun updateMediaState(mediaId: Long, state: CoverLoadingStatus)

    @Query("SELECT * FROM media WHERE external_id = :mediaId")
    suspend fun getMedia(mediaId: Long): Media?

    @Query(
        """
        SELECT m.* FROM media m
        INNER JOIN media_relation mr ON m.media_id = mr.media_id
        WHERE mr.document_id = :documentId
        """
    )
    /**
     * Returns one row per matching relation, so a media tied to two pages of the document appears
     * twice; no order is set.
     */
    suspend fun getMediaForDocument(documentId: Long): List<Media>

    @Query("""
        SELECT mr.* FROM media m
        INNER JOIN media_relation mr ON m.media_id = mr.media_id
        WHERE mr.document_id = :documentId
        ORDER BY mr.document_page
        """)
    /**
     * Returns the document's relations sorted by page; the inner join leaves out relations whose
     * media row is absent.
     */
    suspend fun getMediaRelations(documentId: Long): List<MediaRelation>

    /**
     * Media go in first, then the relations that point at them.
     */
    suspend fun insertMediaAndRelations(media: List<Media>, relations: List<MediaRelation>) {
        insertMedia(media)
        insertMediaRelations(relations)
    }

    /**
     * Clears only the media table; media_relation rows stay.
     */
    @Query("DELETE FROM media")
    suspend fun deleteAllMedia()

    /**
     * Puts media left in progress back to not loaded, so their downloads start again.
     */
    @Query("UPDATE media SET state = :none WHERE state = :inProgress")
    suspend fun resetLoadingStates(
        none: CoverLoadingStatus = CoverLoadingStatus.NONE,
        inProgress: CoverLoadingStatus = CoverLoadingStatus.IN_PROGRESS,
    )

    /**
     * The versions that use this media.
     */
    @Query("SELECT * FROM media_relation WHERE media_id = :mediaId")
    suspend fun getMediaVersions(mediaId: Long): List<MediaRelation>

    /**
     * Deletes the relation row that matches the passed entity's primary key.
     */
    @Delete
    suspend fun deleteMediaDocument(relation: MediaRelation)

    @Delete
    suspend fun deleteMedia(media: Media)
}
