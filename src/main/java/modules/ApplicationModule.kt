/*
 * Supplies the process-wide coroutine scope and turns each server API interface into an
 * implementation through Retrofit's reified create(). The unqualified Retrofit these providers
 * receive is the signing one from DataModule, so their calls carry the installation and version
 * tokens and are signed again after a 401.
 */
package modules

import api.AnnotationApi
import api.ConfigService
import api.ContentService
import api.GooglePlayService
import api.InstallationApi
import api.ItemApi
import api.LicenseApi
import api.NewsService
import api.PakService
import api.PrintShopService
import api.ReaderService
import api.SearchService
import api.StatisticsApi
import api.UserProvidersApi
import api.VersionService
import api.WekaAuthApi
import dagger.Module
import dagger.Provides
import dagger.Reusable
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import retrofit2.Retrofit
import retrofit2.create

/**
 * The app-wide coroutine scope and the server's Retrofit services. The services all share the
 * signed Retrofit, except the configuration (legal documents), which goes through the public one.
 */
@Module
@InstallIn(SingletonComponent::class)
class ApplicationModule {

    /**
     * Unqualified, so this is the dispatcher injected wherever a plain CoroutineDispatcher is
     * requested, including the application scope below, whose work therefore runs on the Default
     * pool.
     */
    @Provides
    fun provideDispatcher(): CoroutineDispatcher = Dispatchers.Default

    /**
     * Lives as long as the process; a failed child does not cancel the others.
     */
    @Provides
    @Singleton
    fun provideApplicationScope(dispatcher: CoroutineDispatcher): CoroutineScope =
        CoroutineScope(SupervisorJob() + dispatcher)

    /**
     * Reusable lets Dagger reuse a created service, but unlike Singleton it does not promise one
     * instance per process.
     */
    @Provides
    @Reusable
    fun provideInstallationApi(retrofit: Retrofit): InstallationApi = retrofit.create()

    @Provides
    @Reusable
    fun provideVersionService(retrofit: Retrofit): VersionService = retrofit.create()

    @Provides
    @Reusable
    fun provideReaderService(retrofit: Retrofit): ReaderService = retrofit.create()

    @Provides
    @Reusable
    fun provideWekaAuthApi(retrofit: Retrofit): WekaAuthApi = retrofit.create()

    @Provides
    @Reusable
    fun provideContentService(retrofit: Retrofit): ContentService = retrofit.create()

    @Provides
    @Reusable
    fun provideLicenseApi(retrofit: Retrofit): LicenseApi = retrofit.create()

    @Provides
    @Reusable
    fun providePakService(retrofit: Retrofit): PakService = retrofit.create()

    @Provides
    @Reusable
    fun provideAnnotationApi(retrofit: Retrofit): AnnotationApi = retrofit.create()

    @Provides
    @Reusable
    fun provideStatisticsApi(retrofit: Retrofit): StatisticsApi = retrofit.create()

    @Provides
    @Reusable
    fun provideUserProvidersApi(retrofit: Retrofit): UserProvidersApi = retrofit.create()

    /**
     * The public Retrofit has no client with the authorization interceptor and authenticator, so
     * these calls go out without tokens and are never retried on a 401.
     */
    @Provides
    @Reusable
    fun provideConfigService(@Named("public") retrofit: Retrofit): ConfigService = retrofit.create()

    @Provides
    @Reusable
    fun provideItemApi(retrofit: Retrofit): ItemApi = retrofit.create()

    @Provides
    @Reusable
    fun provideNewsService(retrofit: Retrofit): NewsService = retrofit.create()

    @Provides
    @Reusable
    fun provideGooglePlayService(retrofit: Retrofit): GooglePlayService = retrofit.create()

    @Provides
    @Reusable
    fun providePrintShopService(retrofit: Retrofit): PrintShopService = retrofit.create()

    /**
     * A new service needs one more provider of this shape; injecting an interface that has no
     * provider fails at build time.
     */
    @Provides
    @Reusable
    fun provideSearchService(retrofit: Retrofit): SearchService = retrofit.create()
}
