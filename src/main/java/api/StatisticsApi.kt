package api

import app.auth.AuthToken
import app.dto.StatisticsDTO
import nl.e0_2
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Tag
import ug.a_2

/**
 * Requests use the installation token unless the caller passes a different auth tag.
 */
interface StatisticsApi {
    @POST("mobile/api/v1/statistics")
    suspend fun sendStatistics(
        @Body statistic: StatisticsDTO,
        @Tag auth: AuthToken = AuthToken.InstallationToken
    ): a_2<e0_2>
}
