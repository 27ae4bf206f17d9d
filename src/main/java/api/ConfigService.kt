package api

import result.Result
import app.dto.BookConfig
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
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

}
