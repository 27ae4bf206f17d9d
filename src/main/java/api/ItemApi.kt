package api

import app.auth.AuthToken
import app.dto.ClientStateRequestDTO
import app.dto.ClientStateResponseDTO
import app.dto.TimestampResponseDTO
import result.Result
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Tag

/**
 * The client-state endpoints, for the client-state repository (ItemFetcher): the reader's
 * personal categories, kept on the server as one JSON text.
 */
interface ItemApi {

    /**
     * The stored client state and when it was stored; both are null before the first upload.
     */
    @GET("mobile/api/v1/clientState")
    suspend fun getClientState(
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<ClientStateResponseDTO>

    /**
     * Replaces the stored client state; answers with the time it was stored.
     */
    @PUT("mobile/api/v1/clientState")
    suspend fun saveClientState(
        @Body request: ClientStateRequestDTO,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<TimestampResponseDTO>
}
