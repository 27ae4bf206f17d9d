/*
 * Fetches print-shop data for one version id, namely its landing page and its price, each tagged
 * with the installation token unless the caller passes another.
 */
package api

import app.auth.AuthToken
import result.Result
import app.dto.LandingPage
import app.dto.Price
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Tag

interface PrintShopService {

    @GET("mobile/api/v1/printshops/landingPage")
    suspend fun getLandingPage(
        @Query("versionId") id: Long,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<LandingPage>

    @GET("mobile/api/v1/printshops/price")
    suspend fun getPrice(
        @Query("versionId") id: Long,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<Price>

}
