/*
 * Declares the Google Play product endpoints, which all share one path and differ only by HTTP
 * method. GET lists the products for a version, PUT restores purchases and POST verifies them;
 * both PUT and POST send a PurchaseRequest and receive a PurchaseResponse.
 */
package api

import app.auth.AuthToken
import result.Result
import app.request.PurchaseRequest
import result.PurchaseResponse
import result.VersionProductsResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Tag

interface GooglePlayService {

    @GET("mobile/api/v1/googleplay/products")
    suspend fun getVersionProducts(
        @Query("versionId") id: Long,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<VersionProductsResponse>

    /**
     * Has the same path, body and response as verifyPurchases, so only PUT versus POST tells the
     * server which operation is meant.
     */
    @PUT("mobile/api/v1/googleplay/products")
    suspend fun restoreAllPurchases(
        @Body body: PurchaseRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<PurchaseResponse>

    @POST("mobile/api/v1/googleplay/products")
    suspend fun verifyPurchases(
        @Body body: PurchaseRequest,
        @Tag token: AuthToken = AuthToken.InstallationToken
    ): Result<PurchaseResponse>

}
