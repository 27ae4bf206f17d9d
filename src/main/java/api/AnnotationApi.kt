package api

import app.auth.AuthToken
import app.dto.AnnotationsExportRequest
import app.dto.AnnotationsSyncRequest
import app.dto.AnnotationsSyncResponse
import app.dto.FolderShareRequest
import app.dto.FolderShareResponse
import app.dto.SharedFolderResponse
import result.Result
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Tag

/**
 * The annotation endpoints, for the annotations repository (ItemRepository): the sync of
 * annotations, places, attachments and folders, the export, and the sharing of folders. Every
 * call defaults to the installation token.
 */
interface AnnotationApi {

    @POST("mobile/api/v1/annotations/sync")
    suspend fun syncAnnotations(
        @Body request: AnnotationsSyncRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<AnnotationsSyncResponse>

    @POST("mobile/api/v1/annotations/export")
    suspend fun exportAnnotations(
        @Body request: AnnotationsExportRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<Unit>

    /**
     * Shares a folder of the reader; answers with its link.
     */
    @POST("mobile/api/v1/annotations/folders/{uuid}/share")
    suspend fun shareFolder(
        @Path("uuid") uuid: String,
        @Body request: FolderShareRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<FolderShareResponse>

    /**
     * The link of a folder the reader shares.
     */
    @GET("mobile/api/v1/annotations/folders/{uuid}/share")
    suspend fun getFolderLink(
        @Path("uuid") uuid: String,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<FolderShareResponse>

    @DELETE("mobile/api/v1/annotations/folders/{uuid}/share")
    suspend fun stopFolderSharing(
        @Path("uuid") uuid: String,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<Unit>

    /**
     * Name and type of a folder someone shares, by the id its link carries.
     */
    @GET("mobile/api/v1/annotations/folders/{uuid}")
    suspend fun getSharedFolder(
        @Path("uuid") uuid: String,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<SharedFolderResponse>

    @POST("mobile/api/v1/annotations/folders/{uuid}/subscription")
    suspend fun subscribeFolder(
        @Path("uuid") uuid: String,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<Unit>

    @DELETE("mobile/api/v1/annotations/folders/{uuid}/subscription")
    suspend fun unsubscribeFolder(
        @Path("uuid") uuid: String,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<Unit>
}
