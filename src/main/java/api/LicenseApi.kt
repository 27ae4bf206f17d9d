package api

import app.auth.AuthToken
import okhttp3.ResponseBody
import result.Result
import retrofit2.http.POST
import retrofit2.http.Tag

/**
 * Asks the server to bring the licenses of this installation's activation codes up to date.
 */
interface LicenseApi {

    /**
     * No body is given, so Retrofit sends an empty POST body.
     */
    @POST("mobile/api/v1/licenses")
    suspend fun updateLicenses(
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<ResponseBody>

}
