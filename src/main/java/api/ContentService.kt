/*
 * Declares the content endpoints as a Retrofit interface: each suspend function sends one GET and
 * wraps its answer in the project's Result type, either as a parsed DTO or as a raw ResponseBody
 * that the caller must read and close. Every call attaches an AuthToken as an OkHttp request tag.
 * Covers default to NoToken and lookups by id default to InstallationToken, while the page, media,
 * index and info calls have no default, so the caller must pick the token.
 */
package api

import app.auth.AuthToken
import result.Result
import app.dto.CoverSize
import app.dto.LibraryDetailsDTO
import app.dto.PublicationDetailsDTO
import result.PageSharingResponse
import result.PagesResponse
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Tag

interface ContentService {

    @GET("mobile/api/v1/versions/index")
    suspend fun getVersionIndex(
        @Tag token: AuthToken
    ) : Result<ResponseBody>

    @GET("mobile/api/v1/documents")
    suspend fun getLibraries(
        @Query(value ="ids", encoded=true) ids: String,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<List<LibraryDetailsDTO>>

    @GET("mobile/api/v1/versions/{versionId}/cover")
    suspend fun getVersionCover(
        @Path("versionId") id: Long,
        @Query("size") size: CoverSize,
        @Tag token: AuthToken = AuthToken.NoToken
    ): Result<ResponseBody>

    @GET("mobile/api/v1/pages/{pageId}")
    suspend fun getPage(
        @Path("pageId") id: Long,
        @Tag token: AuthToken
    ): Result<ResponseBody>

    @GET("mobile/api/v1/pages/sharing")
    suspend fun getPageSharingUrl(
        @Query("versionId") versionId: Long,
        @Query("pageNumber") pageNumber: Int,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<PageSharingResponse>

    @GET("mobile/api/v1/versions/media/{mediaId}")
    suspend fun getVersionMedia(
        @Path("mediaId") id: Long,
        @Tag token: AuthToken
    ): Result<ResponseBody>

    @GET("mobile/api/v1/documents/{documentId}/cover")
    suspend fun getDocumentCover(
        @Path("documentId") id: Long,
        @Query("size") size: CoverSize,
        @Tag token: AuthToken = AuthToken.NoToken
    ): Result<ResponseBody>

    @GET("mobile/api/v1/versions/info")
    suspend fun getVersionsInfo(
        @Tag token: AuthToken
    ): Result<ResponseBody>

    @GET("mobile/api/v1/versions")
    suspend fun getPublications(
        @Query(value ="ids", encoded=true) ids: String,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<List<PublicationDetailsDTO>>

    @GET("mobile/api/v1/pages")
    suspend fun getPages(
        @Tag token: AuthToken
    ): Result<PagesResponse>
}
