/*
 * Declares the reader account endpoints: register, login, logout, password change and reset, the
 * account page URL, deleting the account, and listing or removing installations. Every call uses
 * the installation token tag by default. Most calls return a raw ResponseBody that the caller must
 * close, and only the installation list and the account page come back parsed.
 */
package api

import app.auth.AuthToken
import result.Result
import app.dto.AccountPageRequest
import app.dto.AccountPageResponse
import app.dto.ChangePasswordRequestDTO
import app.dto.ForgotPasswordRequestDTO
import app.dto.ReaderInstallationRequest
import app.dto.ReaderInstallations
import app.dto.ReaderRegistration
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Tag

interface ReaderService {

    @HTTP(method = "DELETE", path = "mobile/api/v1/readers", hasBody = true)
    suspend fun deleteAccount(
        @Body readerInstallationRequest: ReaderInstallationRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<ResponseBody>

    /**
     * This shares its method and path with the overload below that adds a body. Kotlin picks this
     * one for deleteReaderInstallation(id) and the other one when a ReaderInstallationRequest is
     * also passed.
     */
    @PUT("mobile/api/v1/readers/installations/{installationId}")
    suspend fun deleteReaderInstallation(
        @Path("installationId") id: Long,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<ResponseBody>

    @PUT("mobile/api/v1/readers/forgotPassword")
    suspend fun forgotPassword(
        @Body forgotPasswordRequestDto: ForgotPasswordRequestDTO,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<ResponseBody>

    @POST("mobile/api/v1/readers/installations")
    suspend fun getReaderInstallations(
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<ReaderInstallations>

    @PUT("mobile/api/v1/readers/installations/{installationId}")
    suspend fun deleteReaderInstallation(
        @Path("installationId") id: Long,
        @Body readerInstallationRequest: ReaderInstallationRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<ResponseBody>

    @POST("mobile/api/v1/readers/login")
    suspend fun login(
        @Body readerInstallationRequest: ReaderInstallationRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<ResponseBody>

    @POST("mobile/api/v1/readers")
    suspend fun register(
        @Body readerRegistration: ReaderRegistration,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<ResponseBody>

    @PUT("mobile/api/v1/readers/password")
    suspend fun changePassword(
        @Body changePasswordRequestDto: ChangePasswordRequestDTO,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<ResponseBody>

    @POST("mobile/api/v1/readers/installations")
    suspend fun getReaderInstallations(
        @Body readerInstallationRequest: ReaderInstallationRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<ReaderInstallations>

    /**
     * Sends an empty POST body, so the request carries nothing besides its path and the token tag.
     */
    @POST("mobile/api/v1/readers/logout")
    suspend fun logout(
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<ResponseBody>

    @POST("mobile/api/v1/readers/accountPage")
    suspend fun getAccountPageUrl(
        @Body accountPageRequest: AccountPageRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<AccountPageResponse>
}
