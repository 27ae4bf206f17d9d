/*
 * Runs a search by posting a SearchRequestDTO and returns the parsed SearchResponseDTO, tagged
 * with the installation token by default.
 */
package api

import app.auth.AuthToken
import result.Result
import app.dto.SearchRequestDTO
import app.dto.SearchResponseDTO
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Tag

interface SearchService {

    @POST("mobile/api/v1/search")
    suspend fun search(
        @Body searchRequestDto: SearchRequestDTO,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<SearchResponseDTO>


}
