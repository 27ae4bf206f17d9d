/*
 * Declares the PAK endpoints: login, relogin, logout, reconnection, diagnostic, reader lookup, and
 * listing or removing installations. Every call uses the installation token tag by default and
 * sends a request DTO as its body, except reconnection. Logout, relogin and removal return a raw
 * ResponseBody that the caller must close, while the others return a parsed response.
 */
package api

import app.auth.AuthToken
import result.Result
import app.pak.DiagnosticRequest
import app.pak.DiagnosticResponse
import app.pak.LoginRequest
import app.pak.LoginResponse
import app.pak.LogoutRequest
import app.pak.PakInstallations
import app.pak.PakReadersRequest
import app.pak.PakReadersResponse
import app.pak.ReLoginRequest
import app.pak.ReconnectionResponse
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Tag

interface PakService {

    @POST("mobile/api/v1/paks/logout")
    suspend fun logoutPak(
        @Body logoutRequest: LogoutRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<ResponseBody>

    @POST("mobile/api/v1/paks/login")
    suspend fun loginPak(
        @Body loginRequest: LoginRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<LoginResponse>

    @POST("mobile/api/v1/paks/relogin")
    suspend fun reLoginPak(
        @Body reLoginRequest: ReLoginRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<ResponseBody>

    @POST("mobile/api/v1/paks/diagnostic")
    suspend fun diagnostic(
        @Body diagnosticRequest: DiagnosticRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<DiagnosticResponse>

    @POST("mobile/api/v1/paks/readers")
    suspend fun getPakReaderLogins(
        @Body readersRequest: PakReadersRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<PakReadersResponse>

    /**
     * Removal is a PUT to the installation's own path rather than a DELETE. It sends the same
     * LoginRequest type that loginPak and getPakInstallations use, so the caller must build a
     * LoginRequest again.
     */
    @PUT("mobile/api/v1/paks/installations/{installationId}")
    suspend fun removePakInstallation(
        @Path("installationId") installationId: Long,
        @Body loginRequest: LoginRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<ResponseBody>

    @POST("mobile/api/v1/paks/reconnection")
    suspend fun reconnection(
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<ReconnectionResponse>

    @POST("mobile/api/v1/paks/installations")
    suspend fun getPakInstallations(
        @Body loginRequest: LoginRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<PakInstallations>

}
