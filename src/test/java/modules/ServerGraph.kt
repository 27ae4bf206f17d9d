/*
 * Wires the app's real network and data classes by hand against an in-process LookUpServer, with
 * Room in memory and DataStores stored as JSON files under dir. Properties and the init block run
 * in source order. The base URL property is therefore set before Retrofit reads it, and
 * repositories that depend on each other are reached through lambdas or lazy. close() tears
 * everything down and clears the property for the next graph.
 */
package modules

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import api.AnnotationApi
import api.ContentService
import api.InstallationApi
import api.LicenseApi
import api.PakService
import api.ReaderService
import api.VersionService
import api.WekaAuthApi
import app.annotations.AccountRepositoryImpl
import app.annotations.ActivationCodesRepositoryImpl
import app.annotations.AnnotationsRepositoryImpl
import app.annotations.ApiTokensRepositoryImpl
import app.annotations.AppStateRepositoryImpl
import app.annotations.DocumentFilesRepositoryImpl
import app.annotations.DocumentsRepositoryImpl
import app.annotations.RegistrationRepositoryImpl
import app.annotations.UserPreferencesRepositoryImpl
import app.auth.AuthorizationManager
import app.lookup.domain.AccountRepository
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.InstallationRepository
import app.lookup.domain.ItemRepository
import app.lookup.domain.PageDataRepository
import app.lookup.domain.SettingsRepository
import app.lookup.domain.TokenRepository
import app.lookup.model.AppState
import app.model.ApiTokens
import app.settings.GaState
import app.settings.ReaderAccountState
import app.storage.AnnotationsState
import de.peltetro.lookup.data.source.local.AppDatabase
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import retrofit2.create
import server.LookUpServer

/**
 * The app's network and data classes joined as DataModule and the DI spec (DaggerAppComponent)
 * join them, against the replacement server started in-process: real Room (in memory) and real
 * DataStores over files in [dir]. The base URL reaches DataModule through `lookup.baseUrl`.
 */
class ServerGraph(val dir: File) : AutoCloseable {
    /**
     * Each graph starts its own server, so two graphs never share server state.
     */
    val server: LookUpServer = LookUpServer.start()
    val context: Context = ApplicationProvider.getApplicationContext()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    init {
        // Must run before the retrofit property below, because provideBaseUrl reads this property
        // when Retrofit is built.
        System.setProperty(DataModule.BASE_URL_PROPERTY, server.baseUrl)
    }

    val database: AppDatabase = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    /**
     * Each store gets its own file name; DataStore does not allow two active instances over the
     * same file in one process.
     */
    val apiTokensStore = store("api_tokens", ApiTokens.serializer(), ApiTokens())
    private val appStateStore = store("app_state", AppState.serializer(), AppState())
    private val userPreferencesStore = store("user_preferences", GaState.serializer(), GaState())
    private val readerAccountStore = store("reader_account", ReaderAccountState.serializer(), ReaderAccountState())
    private val annotationsStateStore = store("annotations_state", AnnotationsState.serializer(), AnnotationsState())

    private val dataModule = DataModule()
    val json: Json = dataModule.provideJson()
    val tokenStore = ApiTokensRepositoryImpl(context, apiTokensStore)
    /**
     * The lambda defers tokenRepository, which is lazy and built from services created after the
     * client, so the client can exist before it.
     */
    val client = dataModule.provideOkHttpClient(AuthorizationManager({ tokenRepository }, tokenStore))
    private val retrofit = dataModule.provideRetrofit(client, dataModule.provideBaseUrl(context), json)

    val versionService: VersionService = retrofit.create()
    val contentService: ContentService = retrofit.create()
    private val installationApi: InstallationApi = retrofit.create()

    val pageDataRepository: PageDataRepository = DocumentFilesRepositoryImpl(context, contentService, database, json, tokenStore, scope)
    private val dataSyncService = UserPreferencesRepositoryImpl(userPreferencesStore)
    /**
     * settingsRepository and installationRepository are declared further down and are lazy; the
     * lambdas only reach them when called.
     */
    val documentsRepository: DocumentsRepository = DocumentsRepositoryImpl(
        versionService, contentService, database, pageDataRepository,
        { settingsRepository }, dataSyncService, { installationRepository },
    )
    private val accountRepository: AccountRepository by lazy {
        AccountRepositoryImpl(
            retrofit.create<ReaderService>(), readerAccountStore, tokenStore, documentsRepository, retrofit.create<WekaAuthApi>(),
        )
    }
    private val itemRepository: ItemRepository by lazy {
        AnnotationsRepositoryImpl(
            database, userPreferencesStore, annotationsStateStore, retrofit.create<AnnotationApi>(),
            accountRepository, context,
        )
    }
    val settingsRepository: SettingsRepository by lazy { AppStateRepositoryImpl(appStateStore, accountRepository, itemRepository, false) }
    val installationRepository: InstallationRepository by lazy {
        ActivationCodesRepositoryImpl(
            true, retrofit.create<LicenseApi>(), versionService, retrofit.create<PakService>(),
            database.installationsDao(), accountRepository,
        )
    }
    /**
     * Built on first use, which is at the latest when AuthorizationManager calls its lambda during
     * a signed request.
     */
    val tokenRepository: TokenRepository by lazy {
        RegistrationRepositoryImpl(
            context, installationApi, versionService, apiTokensStore, database, settingsRepository,
            installationRepository, tokenStore,
        )
    }

    /**
     * All stores share the graph's scope, so cancelling that scope in close() stops them.
     */
    private fun <T> store(name: String, serializer: KSerializer<T>, default: T): DataStore<T> =
        DataStoreFactory.create(JsonDataSerializer(Json, serializer, default), scope = scope) { File(dir, "$name.json") }

    /**
     * The scope is cancelled first so that DataStore and repository work stop before the database
     * and the server close.
     */
    override fun close() {
        scope.cancel()
        database.close()
        server.stop()
        // Clearing the property keeps later tests from picking up a server that has already
        // stopped.
        System.clearProperty(DataModule.BASE_URL_PROPERTY)
    }
}
