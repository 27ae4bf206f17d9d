package api

import result.Result
import app.dto.BookConfig
import app.dto.LegalDocumentDTO
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * No token tag here; an absolute url passed to fetchUrl replaces the base URL.
 */
interface ConfigService {

    @GET("{bid}/config.json")
    suspend fun getConfig(
        @Path("bid") bid: String
    ): Result<BookConfig>

    @GET
    suspend fun fetchUrl(
        @Url url: String
    ): Result<ResponseBody>

    /**
     * The legal documents on offer, each with the version of its current text.
     */
    @GET("mobile/api/v1/legal")
    suspend fun getLegalDocuments(): Result<List<LegalDocumentDTO>>

    /**
     * The text (HTML) of one version of a legal document.
     */
    @GET("mobile/api/v1/legal/{slug}")
    suspend fun getLegalText(
        @Path("slug") slug: String,
        @Query("version") version: String
    ): Result<ResponseBody>

}
