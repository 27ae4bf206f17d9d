/*
 * Pairs the library sync outcome with the account error code read after it. The error code may be
 * null.
 */
package app.usecase

import result.Result
import api.ApiError

data class SyncResult(
    val librarySyncResult: Result<Unit>,
    val readerError: ApiError.ErrorCode?,
)
