/*
 * Runs a library sync inside a Deferred launched in the supplied scope and then awaits it. A call
 * made while that Deferred is still active awaits the same job instead of starting another. Once
 * the library result is ready, the first account status is read, and both are returned in a
 * SyncResult.
 */
package app.usecase

import result.Result
import app.lookup.domain.AccountRepository
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.InstallationRepository
import app.lookup.domain.TokenRepository
import api.ApiError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first

class SyncLibraryUseCase(
    private val includeDocuments: Boolean,
    private val includeActivationCodes: Boolean,
    private val coroutineScope: CoroutineScope,
    private val documentsRepository: DocumentsRepository,
    private val activationCodesRepository: InstallationRepository,
    private val registrationRepository: TokenRepository,
    private val accountRepository: AccountRepository
) {

    /**
     * This is null until the first sync and is kept after completion. A finished job is replaced
     * only on the next call.
     */
    private var syncJob: Deferred<Result<Unit>>? = null

    suspend fun sync(): SyncResult {
        // A sync that is still running is awaited instead of starting a new one
        if (syncJob == null || syncJob?.isActive == false) {
            // The token is cleared only when a new job starts, not when a running one is reused.
            registrationRepository.clearToken()
            syncJob = this.coroutineScope.async {
                return@async if (includeDocuments || includeActivationCodes) {
                    // A Failure from refreshInstallations is rewrapped with its error, and syncAll
                    // is skipped.
                    when (val activationCodesResult = activationCodesRepository.refreshInstallations()) {
                        is Result.Failure -> Result.Failure(activationCodesResult.error)
                        is Result.Success -> {
                            documentsRepository.syncAll()
                        }
                    }
                } else {
                    activationCodesRepository.clearCache()
                    documentsRepository.syncAll()
                }
            }
        }
        // The elvis branch is reached only if syncJob is null here, and it yields a GoogleFailure
        // with no reader error.
        val libraryResult =
            syncJob?.await()
                ?: return SyncResult(Result.Failure(ApiError.GoogleFailure()), null)
        // This suspends until observeStatus emits, takes only the first value, and is reached
        // after the library sync finishes.
        val readerError = accountRepository.observeStatus().first()
        return SyncResult(librarySyncResult = libraryResult, readerError = readerError)
    }
}
