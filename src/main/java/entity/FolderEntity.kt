package entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.model.SyncState

/**
 * An annotation folder, row of table annotation_folder. isMaster marks the reader's own
 * ("personal") folder, isShare a shared one; position orders the folders on screen.
 */
@Entity(tableName = "annotation_folder")
data class FolderEntity(
    @PrimaryKey val uuid: String,
    val name: String?,
    val isMaster: Boolean,
    val isShare: Boolean,
    val shareName: String?,
    val version: Long,
    val syncState: SyncState,
    val position: Int = 0,
)
