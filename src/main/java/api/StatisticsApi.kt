/*
 * Declares a Retrofit POST that sends a statistics DTO, tagged with the installation token by
 * default, and returns the raw response body.
 */
package api

import app.auth.AuthToken
import app.dto.StatisticsDTO
import okhttp3.ResponseBody
import result.Result
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Tag

interface StatisticsApi {
    @POST("mobile/api/v1/statistics")
    suspend fun sendStatistics(
        @Body statistic: StatisticsDTO,
        @Tag auth: AuthToken = AuthToken.InstallationToken
    ): Result<ResponseBody>
}
