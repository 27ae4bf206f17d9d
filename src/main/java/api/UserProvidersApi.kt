/*
 * Declares two Retrofit calls for user providers: one looks up providers by an oauthKey query
 * parameter, the other posts a user information request.
 */
package api

import app.auth.AuthToken
import app.dto.UserInformationRequest
import app.dto.UserInformationResponseDTO
import app.dto.UserProvidersResponseDTO
import result.Result
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Tag

interface UserProvidersApi {
    /**
     * Both calls tag the request with the installation token unless the caller passes a different
     * AuthToken.
     */
    @GET("mobile/api/v1/userProviders")
    suspend fun getUserProviders(
        @Query("oauthKey") oauthKey: String,
        @Tag auth: AuthToken = AuthToken.InstallationToken
    ): Result<UserProvidersResponseDTO>

    @POST("mobile/api/v1/userProviders/userInformation")
    suspend fun getUserInformation(
        @Body userInformationRequestDTO: UserInformationRequest,
        @Tag auth: AuthToken = AuthToken.InstallationToken
    ): Result<UserInformationResponseDTO>
}
