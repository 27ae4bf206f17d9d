/*
 * Signs outgoing OkHttp requests according to their AuthToken tag and re-signs them when the
 * server rejects a token. As an Interceptor, it adds a Bearer installation token and, for
 * version-tagged requests, a Lookup-Version header, fetching tokens that are missing. As an
 * Authenticator, it reads the error code from a rejected response and builds one retry with the
 * matching token force-refreshed. Registration-token work is serialised by one mutex and each
 * version's token by its own mutex, so concurrent callers fetch a token once and then reuse it.
 */
package app.auth

import app.lookup.domain.TokenRepository
import app.lookup.domain.TokenStore
import api.ApiError
import result.Result
import dagger.Lazy
import javax.inject.Inject
import de.peltetro.lookup.data.source.remote.auth.AuthorizationException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.Route
import org.json.JSONObject

class AuthorizationManager @Inject constructor(
    private val registrationRepositoryLazy: Lazy<TokenRepository>,
    private val apiTokensRepository: TokenStore,
) : Interceptor, Authenticator {
    /**
     * Resolved through dagger.Lazy on every access, so the repository is only created when a token
     * is first needed.
     */
    private val registrationRepository get() = this.registrationRepositoryLazy.get()

    private val mutex = Mutex()
    /**
     * Guarded by synchronized in signWithVersionToken, because callers on different threads may
     * create a version's mutex at the same time.
     */
    private val versionMutexes = mutableMapOf<Long, Mutex>()

    /**
     * Counts the chain length: a first retry's response has one prior response, and a second
     * retry's response has two.
     */
    private fun Response.countPriorResponses(): Int {
        val pr = priorResponse
        var count = 0
        var curr = pr
        while (curr != null) {
            count++
            curr = curr.priorResponse
        }
        return count
    }

    private suspend fun Request.signWithRegistrationToken(force: Boolean): Request {
        return mutex.withLock {
            val initHeader = header("Authorization")
            // The bearer is the installation token the server issued; until there is one (empty
            // before the first registration) the installation is registered.
            var token = apiTokensRepository.getRegistrationToken()?.takeIf { it.isNotEmpty() }
            // The token only counts as used if the request already carries it. A forced refresh
            // that finds another caller already stored a newer token reuses that token instead of
            // registering again.
            val tokenIsUsed = token != null && initHeader != null && initHeader.contains(token)
            if (token == null || (force && tokenIsUsed)) {
                when (val result = registrationRepository.getToken()) {
                    is Result.Failure -> {
                        val error = result.error
                        // Non-API failures fall through with the token as it was (null before the
                        // first registration, and then the request is sent unsigned).
                        if (error is ApiError.ErrorCode) {
                            // Escapes to intercept, which turns it into a local 400 response, or
                            // to authenticate, which gives up the retry.
                            throw AuthorizationException(error.code)
                        }
                    }

                    is Result.Success -> token = result.value
                }
            }

            if (token != null) {
                this.withAuthorizationHeader(token)
            } else {
                this
            }
        }
    }

    private fun Request.withAuthorizationHeader(token: String): Request {
        return newBuilder().header("Authorization", "Bearer $token").build()
    }

    private suspend fun Request.signWithVersionToken(
        versionId: Long,
        force: Boolean
    ): Request {
        // Only requests for the same versionId wait on each other, while different versions are
        // fetched in parallel.
        val versionMutex = synchronized(versionMutexes) { versionMutexes.getOrPut(versionId) { Mutex() } }
        return versionMutex.withLock {
            // reuse the stored version token unless forced to replace the one already on the request
            val initVersionToken = header("Lookup-Version")
            var token = registrationRepository.getTokenFor(versionId)
            // When both the header and the stored token are null this is true, but the null check
            // already triggers the fetch.
            val tokenIsUsed = initVersionToken == token
            if (token == null || (force && tokenIsUsed)) {
                when (val result = registrationRepository.fetchToken(versionId)) {
                    is Result.Failure -> {
                        when (val error = result.error) {
                            is ApiError.ErrorCode -> throw AuthorizationException(error.code)
                            else -> {
                            } // could not retrieve the token; the request goes on without it
                        }
                    }

                    is Result.Success -> {
                        token = result.value
                    }
                }
            }

            if (token != null) {
                this.withVersionHeader(token)
            } else {
                this // no token available, the request stays without a version header
            }
        }
    }

    private fun Request.withVersionHeader(version: String): Request {
        return newBuilder().header("Lookup-Version", version).build()
    }

    private suspend fun Request.signedRequest(
        forceRegistrationToken: Boolean = false,
        forceVersionToken: Boolean = false
    ): Request {
        // The registration header is applied before the version header, so a version-tagged
        // request carries both.
        return when (val type = AuthToken.fromRequest(this)) {
            is AuthToken.InstallationToken -> {
                this.signWithRegistrationToken(force = forceRegistrationToken)
            }

            is AuthToken.VersionToken -> {
                this
                    .signWithRegistrationToken(force = forceRegistrationToken)
                    .signWithVersionToken(
                        versionId = type.versionId,
                        force = forceVersionToken,
                    )
            }

            is AuthToken.NoToken -> this
        }
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        return try {
            // peekBody reads the error body without consuming it. A missing "code" or a body that
            // is not JSON throws, and the catch below returns null, so no retry happens.
            val json = response.peekBody(Long.MAX_VALUE).string()
            val obj = JSONObject(json)
            val code = obj.getString("code")
            val type = AuthToken.fromRequest(response.request)
            when {
                code == "invalid.installation.token" -> {
                    // Allows a retry only on the first or second rejection in a chain, so a token
                    // that keeps failing does not loop.
                    if (response.countPriorResponses() <= 1) {
                        runBlocking {
                            response
                                .request
                                .signedRequest(forceRegistrationToken = true)
                        }
                    } else {
                        null
                    }
                }

                // A version-token rejection is retried only for version-tagged requests. Its
                // forced re-sign keeps the current installation token unless that token is
                // missing.
                code == "invalid.version.token" && type is AuthToken.VersionToken && response.countPriorResponses() <= 1 -> {
                    runBlocking {
                        response
                            .request
                            .signedRequest(forceVersionToken = true)
                    }
                }

                else -> null
            }
        } catch (e: Exception) {
            // Returning null makes OkHttp hand the rejected response to the caller unchanged.
            e.printStackTrace()
            null
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            // Blocks the OkHttp thread while tokens are looked up or fetched, because intercept
            // cannot suspend.
            val signedRequest = runBlocking {
                chain.request().signedRequest()
            }
            chain.proceed(signedRequest)
        } catch (e: AuthorizationException) {
            e.printStackTrace()
            // Builds a response locally, without sending the request, and carries the API error
            // code as {"code": ...} so that callers parse it like a server error.
            Response.Builder()
                .code(400)
                .request(chain.request())
                .protocol(Protocol.HTTP_1_0)
                .message("Authorization error")
                .body(JSONObject().put("code", e.code).toString().toResponseBody("application/json".toMediaType()))
                .build()
        }
    }

    companion object {
    }
}
