/*
 * Picks how a request is signed from the AuthToken tag attached to it, and treats untagged
 * requests as NoToken.
 */
package app.auth

import okhttp3.Request

sealed class AuthToken {
    companion object {
        fun fromRequest(request: Request): AuthToken {
            return request.tag(AuthToken::class.java) ?: NoToken
        }
    }

    object NoToken : AuthToken()
    object InstallationToken : AuthToken()
    data class VersionToken(val versionId: Long) : AuthToken()
}
