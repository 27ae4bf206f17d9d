/*
 * Calls AuthorizationManager.authenticate the way an OkHttp authenticator is called, with no route
 * and a 401 response, and treats a returned request as a retry and null as giving up. rejected
 * builds that response. The AuthToken tag on the request names the token the request used, and the
 * JSON code names the token the server refused. A single Tokens object serves as both the token
 * repository and the store, so every refresh shows up in the headers the manager writes.
 */
package app.auth

import app.lookup.domain.TokenRepository
import app.lookup.domain.TokenStore
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import result.Result

/**
 * When a 401 is answered by signing the request again with a fresh token, and when it ends the
 * retries.
 */
class AuthorizationManagerTest {

    /** Hands out numbered tokens, as the server would on each registration or version token call. */
    private class Tokens : TokenRepository, TokenStore {
        /**
         * Each getToken raises the trailing digit: "installation-1" yields "installation-2" and
         * stores it.
         */
        var installationToken = "installation-1"
        /**
         * Only document 7 has a version token; fetchToken replaces it with "version-2".
         */
        val versionTokens = mutableMapOf(7L to "version-1")

        override suspend fun getToken(): Result<String> =
            Result.Success("installation-${installationToken.last().digitToInt() + 1}").also { installationToken = it.value }

        override fun getTokenFor(documentId: Long): String? = versionTokens[documentId]
        override suspend fun saveToken(token: String): Result<Unit> = Result.Success(Unit)
        override suspend fun fetchToken(documentId: Long): Result<String> =
            Result.Success("version-2").also { versionTokens[documentId] = it.value }

        override fun clearToken() = Unit
        override suspend fun getAccessToken(): String = installationToken
        override suspend fun setCustomRegistrationToken(token: String) = Unit
        override suspend fun getRegistrationToken(): String? = installationToken
    }

    private val tokens = Tokens()
    /**
     * The lambda and the plain argument both resolve to the same Tokens, so the manager's
     * repository and store share one set of tokens.
     */
    private val manager = AuthorizationManager({ tokens }, tokens)

    /**
     * Builds a 401 whose priorResponse chain holds prior earlier 401s. With prior = 2 there are
     * three responses, and the returned one has two before it. OkHttp rejects a prior response
     * that still has a body, so each one is copied with its body removed.
     */
    private fun rejected(tag: AuthToken, code: String, prior: Int = 0): Response {
        val request = Request.Builder().url("http://localhost/mobile/api/v1/library")
            .header("Authorization", "Bearer installation-1")
            .header("Lookup-Version", "version-1")
            .tag(AuthToken::class.java, tag)
            .build()
        var response: Response? = null
        // On the first pass response is null, so the first 401 has no prior response.
        repeat(prior + 1) {
            response = Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(401).message("")
                .body("""{"code":"$code"}""".toResponseBody("application/json".toMediaType()))
                .priorResponse(response?.newBuilder()?.body(null)?.build())
                .build()
        }
        return response!!
    }

    @Test
    fun anInvalidInstallationTokenIsRefreshedAndRetriedTwiceAtMost() {
        // The installation token is fetched again and the Authorization header is rebuilt as
        // "Bearer installation-2".
        val retry = manager.authenticate(null, rejected(AuthToken.InstallationToken, "invalid.installation.token"))
        assertEquals("Bearer installation-2", retry?.header("Authorization"))

        // With two earlier 401s in the chain the manager returns null, so no third retry is made.
        assertNull(manager.authenticate(null, rejected(AuthToken.InstallationToken, "invalid.installation.token", prior = 2)))
    }

    @Test
    fun anInvalidVersionTokenIsRefreshedOnlyForVersionRequests() {
        // Only Lookup-Version is replaced with the fetched "version-2"; Authorization keeps the
        // request's installation token.
        val retry = manager.authenticate(null, rejected(AuthToken.VersionToken(7), "invalid.version.token"))
        assertEquals("version-2", retry?.header("Lookup-Version"))
        assertEquals("Bearer installation-1", retry?.header("Authorization"))

        // A version-token code on a request tagged with the installation token gets no retry, and
        // neither does an unrelated code on a version request.
        assertNull(manager.authenticate(null, rejected(AuthToken.InstallationToken, "invalid.version.token")))
        assertNull(manager.authenticate(null, rejected(AuthToken.VersionToken(7), "reader.login.failed")))
    }
}
