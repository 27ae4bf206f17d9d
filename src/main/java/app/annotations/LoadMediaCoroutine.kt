/*
 * Loads the listed media of one document version; on failure it logs the error, stores it as that
 * version's state and cancels the repository's loading job.
 */
package app.annotations

import android.util.Log
import result.Result
import app.model.ExtendedLoadingStatus

internal suspend fun DocumentFilesRepositoryImpl.loadMediaCoroutine(
    documentId: Long,
    versionId: Long,
    mediaIds: List<Long>
) {
    val result = loadMediaOf(
        documentId = documentId,
        versionId = versionId,
        mediaIds = mediaIds
    )
    // A success result needs no handling here; only a Failure changes the stored version state.
    if (result is Result.Failure) {
        val error = result.error
        Log.e("DocumentFilesRepository", "loadMedia error - $error")
        database.versionsDao().updateVersionState(versionId, ExtendedLoadingStatus.ErrorStatus(error))
        loadingJob?.cancel()
    }
}
