package result

import api.ApiError

/**
 * The outcome of a call to the server or to a local store: the value, or the [ApiError] that
 * stopped it. Callers read the value as [Success.value] or [Success.data], the error as
 * [Failure.error] or [Failure.exception].
 */
sealed class Result<out T> {
    data class Success<out T>(val value: T) : Result<T>() {
        val data: T get() = value
    }

    data class Failure(val error: ApiError) : Result<Nothing>() {
        val exception: ApiError get() = error
    }
}
