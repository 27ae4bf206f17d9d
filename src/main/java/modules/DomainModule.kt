/*
 * Binds each domain interface to its implementation, with one instance for the whole application,
 * and wires in the DataStores, DAOs, Retrofit services and application scope they need. The
 * repositories depend on one another: settings needs the account and item repositories, items and
 * installations need account, account needs documents, and documents reaches back to settings and
 * installations. Several DataStores are handed both to a wrapping repository and straight to other
 * classes, so those classes read and write the same stored state. The constants at the end are
 * fixed switches and a key that go into constructors.
 */
package modules

import android.content.Context
import androidx.datastore.core.DataStore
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
import app.annotations.AccountRepositoryImpl
import app.annotations.ActivationCodesRepositoryImpl
import app.annotations.AnnotationsRepositoryImpl
import app.annotations.ApiTokensRepositoryImpl
import app.annotations.AppStateRepositoryImpl
import app.annotations.BackupRepositoryImpl
import app.annotations.BillingManager
import app.annotations.DeepLinkRepository
import app.annotations.DocumentFilesRepositoryImpl
import app.annotations.DocumentsRepositoryImpl
import app.annotations.EntryRepositoryImpl
import app.annotations.ItemFetcherImpl
import app.annotations.LegalRepositoryImpl
import app.annotations.MigrationRepositoryImpl
import app.annotations.PrintShopRepositoryImpl
import app.annotations.PurchaseRepositoryImpl
import app.annotations.ReaderBackNavigationRepositoryImpl
import app.annotations.RegistrationRepositoryImpl
import app.annotations.SearchRepositoryImpl
import app.annotations.SocialNetworksRepositoryImpl
import app.annotations.StatisticsRepositoryImpl
import app.annotations.UserPreferencesRepositoryImpl
import app.lookup.domain.AccountRepository
import app.lookup.domain.AnnotationRepository
import app.lookup.domain.BackupRepository
import app.lookup.domain.DataSyncService
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.EntryRepository
import app.lookup.domain.ExportLinkRepository
import app.lookup.domain.InstallationRepository
import app.lookup.domain.ItemFetcher
import app.lookup.domain.ItemRepository
import app.lookup.domain.LegalRepository
import app.lookup.domain.LinkHandler
import app.lookup.domain.PageDataRepository
import app.lookup.domain.PageStateStore
import app.lookup.domain.ProfileRepository
import app.lookup.domain.ReaderBackNavigationRepository
import app.lookup.domain.SearchRepository
import app.lookup.domain.SettingsRepository
import app.lookup.domain.SyncController
import app.lookup.domain.TokenRepository
import app.lookup.domain.TokenStore
import app.lookup.model.AppState
import app.model.ApiTokens
import app.settings.GaState
import app.settings.ReaderAccountState
import app.storage.AnnotationsState
import app.usecase.ObservePreferencesUseCase
import app.usecase.SyncLibraryUseCase
import app.usecase.UpdatePreferencesUseCase
import dagger.Lazy
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import de.peltetro.lookup.data.source.local.AppDatabase
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.Json

/**
 * The repositories behind the domain interfaces, one app-wide instance each, and the preference
 * use cases. Loops between repositories (settings, account, documents, installations) are broken
 * where the constructors take a [Lazy].
 */
@Module
@InstallIn(SingletonComponent::class)
class DomainModule {

    /**
     * The GaState store is also injected directly into the item repository and the migration, so
     * this service and those classes share the same stored preferences.
     */
    @Provides
    @Singleton
    fun provideDataSyncService(store: DataStore<GaState>): DataSyncService =
        UserPreferencesRepositoryImpl(store)

    /**
     * Unscoped, so each injection gets a fresh use case, but every one wraps the single
     * DataSyncService and sees the same state.
     */
    @Provides
    fun provideObservePreferencesUseCase(service: DataSyncService): ObservePreferencesUseCase =
        ObservePreferencesUseCase(service)

    @Provides
    fun provideUpdatePreferencesUseCase(service: DataSyncService): UpdatePreferencesUseCase =
        UpdatePreferencesUseCase(service)

    /**
     * TokenStore wraps the same ApiTokens store passed here, so this repository reaches the tokens
     * both directly and through that store. Settings and installations are injected directly; no
     * provider here needs TokenRepository, so no loop forms.
     */
    @Provides
    @Singleton
    fun provideTokenRepository(
        @ApplicationContext context: Context,
        installationApi: InstallationApi,
        versionService: VersionService,
        apiTokensStore: DataStore<ApiTokens>,
        database: AppDatabase,
        settingsRepository: SettingsRepository,
        installationRepository: InstallationRepository,
        tokenStore: TokenStore,
    ): TokenRepository = RegistrationRepositoryImpl(
        context, installationApi, versionService, apiTokensStore, database, settingsRepository,
        installationRepository, tokenStore,
    )

    /**
     * Building this first needs the item and account repositories, and both lead to
     * AccountRepository and then to documents. Documents takes this repository only as a Lazy,
     * which lets that chain end.
     */
    @Provides
    @Singleton
    fun provideSettingsRepository(
        appStateStore: DataStore<AppState>,
        accountRepository: AccountRepository,
        itemRepository: ItemRepository,
    ): SettingsRepository = AppStateRepositoryImpl(appStateStore, accountRepository, itemRepository, RATE_US_ENABLED)

    /**
     * Its direct DocumentsRepository dependency is the edge through which settings and
     * installations loop back to themselves.
     */
    @Provides
    @Singleton
    fun provideAccountRepository(
        readerService: ReaderService,
        readerAccountStore: DataStore<ReaderAccountState>,
        tokenStore: TokenStore,
        documentsRepository: DocumentsRepository,
        wekaAuthApi: WekaAuthApi,
    ): AccountRepository =
        AccountRepositoryImpl(readerService, readerAccountStore, tokenStore, documentsRepository, wekaAuthApi)

    /**
     * One wrapper over the ApiTokens store, shared by the account, page data, page statistics and
     * token repositories.
     */
    @Provides
    @Singleton
    fun provideTokenStore(@ApplicationContext context: Context, apiTokensStore: DataStore<ApiTokens>): TokenStore =
        ApiTokensRepositoryImpl(context, apiTokensStore)

    /**
     * Without the two Lazy wrappers, Dagger would reject the graph at build time as a dependency
     * cycle. A Lazy resolves on its first get() and, for these singletons, yields the same
     * instance each time. Calling get() while the settings or installation repository is still
     * being built would re-enter that construction.
     */
    @Provides
    @Singleton
    fun provideDocumentsRepository(
        versionService: VersionService,
        contentService: ContentService,
        database: AppDatabase,
        pageDataRepository: PageDataRepository,
        settingsRepository: Lazy<SettingsRepository>,
        dataSyncService: DataSyncService,
        installationRepository: Lazy<InstallationRepository>,
    ): DocumentsRepository = DocumentsRepositoryImpl(
        versionService, contentService, database, pageDataRepository, settingsRepository, dataSyncService,
        installationRepository,
    )

    /**
     * Gets the application scope, which lives as long as the process, so work launched in it is
     * not tied to any screen. The Json comes from DataModule and ignores unknown keys.
     */
    @Provides
    @Singleton
    fun providePageDataRepository(
        @ApplicationContext context: Context,
        contentService: ContentService,
        database: AppDatabase,
        json: Json,
        tokenStore: TokenStore,
        scope: CoroutineScope,
    ): PageDataRepository = DocumentFilesRepositoryImpl(context, contentService, database, json, tokenStore, scope)

    /**
     * Only the installations DAO is handed over, not the whole database, and
     * CONCURRENT_READING_ENABLED goes in as the first constructor argument.
     */
    @Provides
    @Singleton
    fun provideInstallationRepository(
        licenseApi: LicenseApi,
        versionService: VersionService,
        pakService: PakService,
        database: AppDatabase,
        accountRepository: AccountRepository,
    ): InstallationRepository = ActivationCodesRepositoryImpl(
        CONCURRENT_READING_ENABLED, licenseApi, versionService, pakService, database.installationsDao(),
        accountRepository,
    )

    /**
     * Shares the GaState store with DataSyncService and also takes the annotations state store and
     * the annotation API. Because it needs AccountRepository, it is part of the settings loop.
     */
    @Provides
    @Singleton
    fun provideItemRepository(
        database: AppDatabase,
        userPreferencesStore: DataStore<GaState>,
        annotationsStateStore: DataStore<AnnotationsState>,
        annotationApi: AnnotationApi,
        accountRepository: AccountRepository,
        @ApplicationContext context: Context,
    ): ItemRepository = AnnotationsRepositoryImpl(
        database, userPreferencesStore, annotationsStateStore, annotationApi, accountRepository, context,
    )

    @Provides
    @Singleton
    fun provideReaderBackNavigationRepository(scope: CoroutineScope): ReaderBackNavigationRepository = ReaderBackNavigationRepositoryImpl(scope)

    /**
     * Backed by the statistics repository, which gets only the folder DAO from the database,
     * together with the statistics API and the token store.
     */
    @Provides
    @Singleton
    fun providePageStateStore(
        @ApplicationContext context: Context,
        database: AppDatabase,
        statisticsApi: StatisticsApi,
        tokenStore: TokenStore,
    ): PageStateStore = StatisticsRepositoryImpl(context, database.folderDao(), statisticsApi, tokenStore)

    /**
     * Shares DataSyncService with the documents repository and the preference use cases.
     */
    @Provides
    @Singleton
    fun provideEntryRepository(database: AppDatabase, dataSyncService: DataSyncService): EntryRepository =
        EntryRepositoryImpl(database, dataSyncService)

    /**
     * OAUTH_KEY goes in here. The ReaderAccountState store is the same one the account repository
     * and the migration use.
     */
    @Provides
    @Singleton
    fun provideProfileRepository(
        database: AppDatabase,
        userProvidersApi: UserProvidersApi,
        settingsRepository: SettingsRepository,
        readerAccountStore: DataStore<ReaderAccountState>,
    ): ProfileRepository = SocialNetworksRepositoryImpl(
        OAUTH_KEY, database.socialNetworksDao(), userProvidersApi, settingsRepository, readerAccountStore,
    )

    /**
     * The ConfigService it gets is built on the public Retrofit, so legal documents load without
     * installation tokens.
     */
    @Provides
    @Singleton
    fun provideLegalRepository(
        @ApplicationContext context: Context,
        configService: ConfigService,
        settingsRepository: SettingsRepository,
    ): LegalRepository = LegalRepositoryImpl(context, configService, settingsRepository)

    /**
     * Combines entries, settings, account, the database and the item API; no other provider here
     * depends on ItemFetcher.
     */
    @Provides
    @Singleton
    fun provideItemFetcher(
        entryRepository: EntryRepository,
        settingsRepository: SettingsRepository,
        accountRepository: AccountRepository,
        database: AppDatabase,
        itemApi: ItemApi,
    ): ItemFetcher = ItemFetcherImpl(entryRepository, settingsRepository, accountRepository, database, itemApi)

    @Provides
    @Singleton
    fun provideBackupRepository(
        @ApplicationContext context: Context,
        database: AppDatabase,
        newsService: NewsService,
        settingsRepository: SettingsRepository,
    ): BackupRepository = BackupRepositoryImpl(context, database, newsService, settingsRepository)

    /**
     * Needs the documents, page data, account and item repositories, so injecting it creates all
     * of them and, through them, the settings repository.
     */
    @Provides
    @Singleton
    fun provideLinkHandler(
        documentsRepository: DocumentsRepository,
        pageDataRepository: PageDataRepository,
        accountRepository: AccountRepository,
        itemRepository: ItemRepository,
        syncLibraryUseCase: SyncLibraryUseCase,
    ): LinkHandler = DeepLinkRepository(
        documentsRepository, pageDataRepository, accountRepository, itemRepository, syncLibraryUseCase,
    )

    /**
     * The migration of an old client's data into the Room database and the DataStores.
     */
    @Provides
    @Singleton
    fun provideSyncController(
        @ApplicationContext context: Context,
        database: AppDatabase,
        readerAccountStore: DataStore<ReaderAccountState>,
        apiTokensStore: DataStore<ApiTokens>,
        userPreferencesStore: DataStore<GaState>,
        json: Json,
    ): SyncController = MigrationRepositoryImpl(
        context, SOCIAL_LOGIN_ALLOWED, database, readerAccountStore, apiTokensStore, userPreferencesStore, json,
    )

    /**
     * Takes no constructor arguments. As a singleton, the purchase repository and any other
     * consumer get the same instance.
     */
    @Provides
    @Singleton
    fun provideBillingManager(): BillingManager = BillingManager()

    /**
     * The purchases of publications through Google Play billing.
     */
    @Provides
    @Singleton
    fun providePurchaseRepository(
        @ApplicationContext context: Context,
        billingManager: BillingManager,
        scope: CoroutineScope,
        googlePlayService: GooglePlayService,
        settingsRepository: SettingsRepository,
    ): AnnotationRepository = PurchaseRepositoryImpl(context, billingManager, scope, googlePlayService, settingsRepository)

    /**
     * The print shop offers of a version.
     */
    @Provides
    @Singleton
    fun provideExportLinkRepository(printShopService: PrintShopService): ExportLinkRepository =
        PrintShopRepositoryImpl(printShopService)

    /**
     * Only the relations and versions DAOs are taken from the database; the documents and page
     * data repositories come as direct, eager dependencies.
     */
    @Provides
    @Singleton
    fun provideSearchRepository(
        @ApplicationContext context: Context,
        documentsRepository: DocumentsRepository,
        pageDataRepository: PageDataRepository,
        database: AppDatabase,
        searchService: SearchService,
    ): SearchRepository = SearchRepositoryImpl(
        context, documentsRepository, pageDataRepository, database.relationsDao(), database.versionsDao(),
        searchService,
    )

    /**
     * Compile-time constants handed to the constructors above; changing one alters every build and
     * needs no other change in this module.
     */
    private companion object {
        /** Whether the rate-us prompt counts launches and annotations. */
        const val RATE_US_ENABLED = true

        /** Whether paks allow concurrent reading (for logged-in readers). */
        const val CONCURRENT_READING_ENABLED = true

        /** Whether the migration keeps an old client's e-mail (non-social) login. */
        const val SOCIAL_LOGIN_ALLOWED = true

        /** The app's key for the server's social-login providers. */
        const val OAUTH_KEY = "5JPMV2giZWUPK8tmW9oWmbvpQVO"
    }
}
