/*
 * Declares a Retrofit GET login that sends the client URL as a query parameter, tagged with the
 * installation token by default.
 */
package api

import app.auth.AuthToken
import app.dto.WekaAuthResponse
import result.Result
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Tag

interface WekaAuthApi {
    @GET("mobile/api/v1/weka/auth")
    suspend fun login(
        @Query("clientUrl") clientUrl: String,
        @Tag auth: AuthToken = AuthToken.InstallationToken
    ): Result<WekaAuthResponse>
}
