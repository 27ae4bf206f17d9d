package activation

import app.api.ApiError
import app.common.Result
import app.lookup.domain.InstallationRepository
import app.model.Installation

/**
 * Only ApiError.ErrorCode values with one of the two known codes trigger a repository lookup; any
 * other error, and any lookup failure, goes to onError.
 */
suspend fun processActivationError(code: ApiError, installationRepository: InstallationRepository, email: String, password: String, onExceedingInstallations: (List<Installation>) -> Unit, onBoundToOtherReaders: (List<String>) -> Unit, onError: (ApiError) -> Unit) {
	val ec: String
	when (val e = code) {
		is ApiError.ErrorCode -> ec = e.code
		else -> {
			onError(code)
			return
		}
	}
	
	if (ec == "pak.max.installation.limit") {
		when (val r = installationRepository.fetchRecords(email, password)) {
			is Result.Success -> onExceedingInstallations(r.value)
			is Result.Failure -> onError(r.error)
		}
		// Return so this case never also reaches the generic onError below.
		return
	}
	
	if (ec == "pak.is.bound.to.another.reader") {
		when (val r = installationRepository.fetchIds(email)) {
			is Result.Success -> onBoundToOtherReaders(r.value)
			is Result.Failure -> onError(r.error)
		}
		return
	}
	
	onError(code)
}
