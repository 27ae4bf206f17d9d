/*
 * Loads the pages of one document version; a failed result is logged, stored as the version's
 * error state and followed by cancelling the loading job.
 */
package app.annotations

import android.util.Log
import result.Result
import app.model.ExtendedLoadingStatus

internal suspend fun DocumentFilesRepositoryImpl.loadPagesCoroutine(documentId: Long, versionId: Long) {
    val result = loadPagesOf(documentId, versionId)
    if (result is Result.Failure) {
        val error = result.error
        Log.e("DocumentFilesRepository", "loadPages error - $error")
        database.versionsDao().updateVersionState(versionId, ExtendedLoadingStatus.ErrorStatus(error))
        // When loadingJob is null, nothing is cancelled, but the error state has already been
        // stored.
        loadingJob?.cancel()
    }
}
