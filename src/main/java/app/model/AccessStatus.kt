package app.model

import api.ApiError

/**
 * Why a deep link can or cannot open its target.
 */
sealed class AccessStatus {
    /** The reader may not open it; the library sync reported this error. */
    data class Denied(val error: ApiError) : AccessStatus()

    /** Loading the target failed. */
    data class Failed(val error: ApiError) : AccessStatus()

    /** The link names nothing in the library. */
    data object Missing : AccessStatus()

    /** The account must be verified first. */
    data object NotVerified : AccessStatus()

    /** The document has no versions. */
    data object Empty : AccessStatus()

    /** No version of the document is available. */
    data object Unavailable : AccessStatus()

    /** The reader owns the version. */
    data object Owned : AccessStatus()

    /** Only the trial can be read. */
    data object Trial : AccessStatus()

    /** The version is not owned and has no trial. */
    data object Locked : AccessStatus()

    /** The version is still downloading. */
    data object Pending : AccessStatus()

    /** The page could not be resolved. */
    data object Unknown : AccessStatus()

    /** The page is not part of the readable version. */
    data object Invalid : AccessStatus()
}
