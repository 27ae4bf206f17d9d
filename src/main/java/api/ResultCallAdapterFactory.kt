/*
 * Makes suspend service methods that return Result hand back a Result instead of throwing. The
 * factory recognises Call<Result<T>>, asks Retrofit's converters to read T, and wraps the call in
 * ResultCall. ResultCall maps each answer through toResult and each thrown failure through
 * failure, then passes the mapped value on as a successful Response.
 */
package api

import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Request
import okio.Timeout
import org.json.JSONObject
import result.Result
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Lets the service interfaces return [Result]: a 2xx answer becomes [Result.Success] with the
 * body (Unit for an empty one), an error answer whose JSON names a `code` becomes
 * [ApiError.ErrorCode], anything else [ApiError.GoogleFailure].
 */
class ResultCallAdapterFactory : CallAdapter.Factory() {

    /**
     * Returning null lets Retrofit try its other adapter factories. A suspend method arrives here
     * as a Call of its declared return type.
     */
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java) return null
        val resultType = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(resultType) != Result::class.java) return null
        val bodyType = getParameterUpperBound(0, resultType as ParameterizedType)
        return object : CallAdapter<Any, Call<Result<Any>>> {
            override fun responseType(): Type = bodyType
            // isUnit lets an empty 2xx body count as success only where the method asked for
            // Result<Unit>.
            override fun adapt(call: Call<Any>): Call<Result<Any>> = ResultCall(call, bodyType == Unit::class.java)
        }
    }

    private class ResultCall(private val delegate: Call<Any>, private val isUnit: Boolean) : Call<Result<Any>> {

        override fun enqueue(callback: Callback<Result<Any>>) {
            delegate.enqueue(object : Callback<Any> {
                override fun onResponse(call: Call<Any>, response: Response<Any>) {
                    // The caller receives a success that carries the Result, so errors reach it as
                    // Failure values rather than as exceptions.
                    callback.onResponse(this@ResultCall, Response.success(toResult(response)))
                }

                override fun onFailure(call: Call<Any>, t: Throwable) {
                    // An IOException means no answer came (no connection, timeout) and becomes
                    // GoogleFailure. Any other throwable, such as a converter that could not read
                    // the body, becomes Decoding.
                    callback.onResponse(this@ResultCall, Response.success(failure(t)))
                }
            })
        }

        private fun toResult(response: Response<Any>): Result<Any> {
            if (response.isSuccessful) {
                val body = response.body()
                return when {
                    body != null -> Result.Success(body)
                    isUnit -> Result.Success(Unit)
                    else -> Result.Failure(ApiError.Decoding())
                }
            }
            // An error while reading or parsing the body, or a missing code, yields null. So a
            // body like {"code":"x"} gives ErrorCode("x"), and an HTML error page gives
            // GoogleFailure.
            val code = runCatching { JSONObject(response.errorBody()?.string().orEmpty()).getString("code") }.getOrNull()
            return Result.Failure(code?.let { ApiError.ErrorCode(it) } ?: ApiError.GoogleFailure(retrofit2.HttpException(response)))
        }

        private fun failure(t: Throwable): Result<Any> =
            Result.Failure(if (t is IOException) ApiError.GoogleFailure(t) else ApiError.Decoding(t))

        /**
         * Exceptions from the blocking call are mapped the same way as in onFailure.
         */
        override fun execute(): Response<Result<Any>> =
            Response.success(runCatching { toResult(delegate.execute()) }.getOrElse(::failure))
        override fun clone(): Call<Result<Any>> = ResultCall(delegate.clone(), isUnit)
        override fun isExecuted(): Boolean = delegate.isExecuted
        override fun cancel() = delegate.cancel()
        override fun isCanceled(): Boolean = delegate.isCanceled
        override fun request(): Request = delegate.request()
        override fun timeout(): Timeout = delegate.timeout()
    }
}
