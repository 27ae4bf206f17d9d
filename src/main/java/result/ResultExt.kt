package result

import api.ApiError

/**
 * Wraps [value] in a [Result.Success].
 */
fun <T> success(value: T): Result<T> = Result.Success(value)

/**
 * Wraps [error] in a [Result.Failure].
 */
fun failure(error: ApiError): Result<Nothing> = Result.Failure(error)

/**
 * This error as a [Result.Failure].
 */
fun ApiError.toFailure(): Result<Nothing> = Result.Failure(this)

/**
 * Keeps only whether the call succeeded: a success becomes `Success(Unit)`, a failure stays as
 * it is.
 */
fun <T> Result<T>.toUnit(): Result<Unit> = when (this) {
    is Result.Success -> Result.Success(Unit)
    is Result.Failure -> this
}
