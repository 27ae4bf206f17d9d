/*
 * Loads the index of one document version; on failure it records the error as that version's state
 * and cancels the shared loading job, as the page and media loaders do.
 */
package app.annotations

import android.util.Log
import result.Result
import app.model.ExtendedLoadingStatus

internal suspend fun DocumentFilesRepositoryImpl.loadVersionIndexCoroutine(documentId: Long, versionId: Long) {
    val result = dispatchLoadVersionIndex(documentId = documentId, versionId = versionId)
    if (result is Result.Failure) {
        val error = result.error
        Log.e("DocumentFilesRepository", "loadVersionIndex error - $error")
        // Wrapping the error in ErrorStatus keeps the cause of the failure in the version's stored
        // state.
        database.versionsDao().updateVersionState(versionId, ExtendedLoadingStatus.ErrorStatus(error))
        loadingJob?.cancel()
    }
}
