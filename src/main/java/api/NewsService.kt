/*
 * Pages through news items with the start offset and max count queries, then fetches one item's
 * data as a raw body that the caller must read and close.
 */
package api

import app.auth.AuthToken
import result.Result
import app.dto.NewsItem
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Tag

interface NewsService {

    @GET("mobile/api/v1/news")
    suspend fun getNewsList(
        @Query("start") offset: Int,
        @Query("max") maxResult: Int,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<List<NewsItem>>

    @GET("mobile/api/v1/news/{newsId}/zip")
    suspend fun getNewsData(
        @Path("newsId") id: Long,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<ResponseBody>

}
