/*
 * Posts version requests for a concurrent reading slot, the library structure and a version token.
 * Each sends its request DTO as the body and uses the installation token tag by default.
 */
package api

import app.auth.AuthToken
import result.Result
import app.request.ConcurrentVersionRequest
import app.request.LibraryRequest
import app.request.VersionRequest
import result.ConcurrentVersionResponse
import result.LibraryStructure
import result.VersionTokenResult
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Tag

interface VersionService {

    /**
     * Here the token parameter is named tag, unlike the other methods, so callers passing it by
     * name must write tag =, while its role as a request tag is unchanged.
     */
    @POST("mobile/api/v1/concurrentVersion")
    suspend fun getVersionConcurrentReadingSlot(
        @Body concurrentVersionRequest: ConcurrentVersionRequest,
        @Tag tag: AuthToken = AuthToken.InstallationToken
    ): Result<ConcurrentVersionResponse>

    @POST("mobile/api/v1/library")
    suspend fun getLibraryStructure(
        @Body libraryRequest: LibraryRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<LibraryStructure>

    @POST("mobile/api/v1/version")
    suspend fun getVersionToken(
        @Body versionRequest: VersionRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<VersionTokenResult>

}
