/*
 * Routes an activation API error to one of three callbacks: for two known error codes it first
 * fetches extra data from the repository, and every other error goes straight to onError.
 */
package activation

import api.ApiError
import result.Result
import app.lookup.domain.InstallationRepository
import app.model.Installation

suspend fun processActivationError(error: ApiError, activationCodesRepository: InstallationRepository, code: String, password: String, onInstallationsLoaded: (List<Installation>) -> Unit, onReadersLoaded: (List<String>) -> Unit, onError: (ApiError) -> Unit) {
	val ec: String
	when (val e = error) {
		is ApiError.ErrorCode -> ec = e.code
		else -> {
			onError(error)
			return
		}
	}
	
	// Only ErrorCode errors reach this point, and each known code returns after its fetch so that
	// onError is not called a second time with the original error.
	if (ec == "pak.max.installation.limit") {
		when (val r = activationCodesRepository.fetchRecords(code, password)) {
			is Result.Success -> onInstallationsLoaded(r.value)
			is Result.Failure -> onError(r.error)
		}
		return
	}
	
	if (ec == "pak.is.bound.to.another.reader") {
		when (val r = activationCodesRepository.fetchIds(code)) {
			is Result.Success -> onReadersLoaded(r.value)
			is Result.Failure -> onError(r.error)
		}
		return
	}
	
	onError(error)
}
