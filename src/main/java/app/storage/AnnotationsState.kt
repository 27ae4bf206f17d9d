package app.storage

import kotlinx.serialization.Serializable

/**
 * The annotation sync state kept in DataStore: the server version the device last synced to, the
 * version its local annotations are at, and how many annotations were created since the last sync.
 */
@Serializable
data class AnnotationsState(
    val syncedVersion: Long = 0L,
    val localVersion: Long = 0L,
    val annotationCount: Int = 0
) {
    /**
     * True while the local annotations are at the version last synced.
     */
    fun isSynced(): Boolean = syncedVersion == localVersion
}
