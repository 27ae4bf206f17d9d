package api

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Why a call failed. Serializable, since a failed download keeps its error in the stored loading
 * status; the causes of local failures are not kept.
 */
@Serializable
sealed class ApiError {
    /** The server answered with an error code, e.g. `pak.max.installation.limit`. */
    @Serializable
    data class ErrorCode(val code: String) : ApiError()

    /** A failure described by a message, e.g. from the billing client. */
    @Serializable
    data class Message(val message: String) : ApiError()

    /** The call failed on the way (network, server or an unexpected exception). */
    @Serializable
    data class GoogleFailure(@Transient val cause: Throwable? = null) : ApiError()

    /** A downloaded file could not be decrypted or read. */
    @Serializable
    data class Decoding(@Transient val cause: Throwable? = null) : ApiError()

    @Serializable
    data object Io : ApiError()

    @Serializable
    data object Zip : ApiError()

    @Serializable
    data object Unknown : ApiError()

    @Serializable
    data object Cancelled : ApiError()

    @Serializable
    data object NoClient : ApiError()

    @Serializable
    data object NotVerified : ApiError()

    @Serializable
    data object AlreadyActivated : ApiError()
}
