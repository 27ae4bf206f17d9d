package app.usecase

import app.common.Result
import app.network.ApiError

/**
 * readerError may be null even when librarySyncResult is a failure.
 */
data class SyncResult(
    val librarySyncResult: Result<Unit>,
    val readerError: ApiError.ErrorCode?,
)
