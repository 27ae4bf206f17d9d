package modules

import android.content.Context
import api.ResultCallAdapterFactory
import app.auth.AuthorizationManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import de.peltetro.physician.R
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

/**
 * The network plumbing: the JSON format, the HTTP client that signs requests through
 * [AuthorizationManager], the authenticated and the public Retrofit, and the server's base URL.
 */
@Module
@InstallIn(SingletonComponent::class)
class DataModule {

    @Provides
    @Singleton
    fun provideJson(): Json = Json { ignoreUnknownKeys = true }

    /**
     * The base URL of the server: the system property `lookup.baseUrl` when set (runs and tests),
     * else the string resource `base_url`.
     */
    @Provides
    @Named("baseUrl")
    fun provideBaseUrl(@ApplicationContext context: Context): String =
        System.getProperty(BASE_URL_PROPERTY) ?: context.getString(R.string.base_url)

    /**
     * The manager adds the installation and version tokens to each request and, on a 401, signs
     * the request again with fresh ones.
     */
    @Provides
    @Singleton
    fun provideOkHttpClient(authorizationManager: AuthorizationManager): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor(authorizationManager)
            .authenticator(authorizationManager)
            .build()

    @Provides
    @Singleton
    fun provideRetrofit(
        client: OkHttpClient,
        @Named("baseUrl") baseUrl: String,
        json: Json,
    ): Retrofit = retrofit(baseUrl, json).client(client).build()

    /**
     * A Retrofit without the signing client, for the calls that need no token.
     */
    @Provides
    @Singleton
    @Named("public")
    fun providePublicRetrofit(
        @Named("baseUrl") baseUrl: String,
        json: Json,
    ): Retrofit = retrofit(baseUrl, json).build()

    private fun retrofit(baseUrl: String, json: Json): Retrofit.Builder =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .addCallAdapterFactory(ResultCallAdapterFactory())
            .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))

    companion object {
        const val BASE_URL_PROPERTY = "lookup.baseUrl"
    }
}
