package api

import app.auth.AuthToken
import app.dto.DeviceTokenRequestDTO
import app.request.InstallationRequest
import okhttp3.ResponseBody
import result.InstallationTokenResult
import result.Result
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Tag

/**
 * Registers this device as an installation and uploads its push (FCM) token.
 */
interface InstallationApi {

    /**
     * The bootstrap call that issues the installation token, so it goes without one: tagged with
     * the installation token, the interceptor would wait on its own registration.
     */
    @POST("mobile/api/v1/installations")
    suspend fun registerInstallation(
        @Body installationRequest: InstallationRequest,
        @Tag token: AuthToken = AuthToken.NoToken
    ): Result<InstallationTokenResult>

    @PUT("mobile/api/v1/installations/deviceToken")
    suspend fun registerDeviceToken(
        @Body deviceTokenRequest: DeviceTokenRequestDTO,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<ResponseBody>

}
