package annotation.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import entity.Folder

@Dao
interface FolderDao {

  /**
   * Folder rows go into the folder table. REPLACE overwrites a folder with the same key.
   */
  @Insert(entity = Folder::class, onConflict = OnConflictStrategy.REPLACE)
  suspend fun insertFolders(vararg folders: Folder)

  @Query("SELECT * FROM folder")
  suspend fun getFolders(): List<Folder>

  /**
   * An empty array deletes nothing.
   */
  @Query("DELETE FROM folder WHERE id in (:ids)")
  suspend fun deleteFoldersByIds(vararg ids: Long)
}
