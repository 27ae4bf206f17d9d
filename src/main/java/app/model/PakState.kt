package app.model

import api.ApiError

/**
 * Object that represents a Pak and its status
 */
data class PakState(
    val code: String,
    val password: String?,
    val isActivated: Boolean,
    val isReader: Boolean,
    val isBlocked: Boolean,
    val isValid: Boolean,
    val error: ApiError.ErrorCode?,
    /**
     * Set once at construction; any error code makes the pak unavailable, even when activated and
     * valid. It is not stored: a library sync stores the server's isActivated and isValid instead.
     */
    val isAvailable: Boolean = isActivated && isValid && !isBlocked && error == null
) {

    override fun toString(): String {
        return "Pak(code=$code, password=$password, isActivated=$isActivated, isReader=$isReader, isBlocked=$isBlocked, isValid=$isValid, error=$error)"
    }
}
