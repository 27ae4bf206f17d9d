package app.annotations

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import modules.JsonDataSerializer
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.lookup.domain.AccountRepository
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.PageDataRepository
import app.model.ApiTokens
import app.model.CoverLoadingStatus
import app.model.ExtendedLoadingStatus
import app.model.VersionType
import app.settings.GaState
import app.settings.ReaderAccountState
import app.storage.AnnotationsState
import dagger.Lazy
import de.peltetro.lookup.data.source.local.AppDatabase
import entity.Version
import java.io.File
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json

/**
 * The repositories as the DI joins them (DaggerAppComponent), over an in-memory Room database and
 * DataStores in a test folder; server APIs a rule does not reach fail the test when called.
 */
internal object RoomRepositoryFixtures {

    val context: Context get() = ApplicationProvider.getApplicationContext()

    fun database(): AppDatabase =
        Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()

    /** A DataStore of [default]'s type kept as JSON in [dir]. */
    fun <T> store(dir: File, name: String, default: T, serializer: KSerializer<T>): DataStore<T> =
        DataStoreFactory.create(JsonDataSerializer(Json, serializer, default)) { File(dir, "$name.json") }

    /** A server API the rule under test must not call. */
    inline fun <reified T> unusedApi(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { proxy, method, args ->
            when (method.name) {
                "equals" -> proxy === args?.get(0)
                "hashCode" -> 0
                "toString" -> "unused ${T::class.java.simpleName}"
                else -> throw AssertionError("unexpected call ${T::class.java.simpleName}.${method.name}")
            }
        } as T

    /** The app's DataStores, one per file as the DI keeps them, in [dir]. */
    class Stores(dir: File) {
        val apiTokens by lazy { store(dir, "api_tokens", ApiTokens(), ApiTokens.serializer()) }
        val userPreferences by lazy { store(dir, "user_preferences", GaState(), GaState.serializer()) }
        val readerAccount by lazy { store(dir, "reader_account", ReaderAccountState(), ReaderAccountState.serializer()) }
        val annotationsState by lazy { store(dir, "annotations_state", AnnotationsState(), AnnotationsState.serializer()) }
        val tokenStore by lazy { ApiTokensRepositoryImpl(context, apiTokens) }
    }

    /** The documents repository of case 19; settings and installations are only reached lazily. */
    fun documentsRepository(db: AppDatabase, pageData: PageDataRepository, stores: Stores): DocumentsRepository =
        DocumentsRepositoryImpl(
            unusedApi(), unusedApi(), db, pageData,
            Lazy { error("settings repository not used here") },
            UserPreferencesRepositoryImpl(stores.userPreferences),
            Lazy { error("installation repository not used here") },
        )

    /** The account repository of case 14, over the documents repository it filters. */
    fun accountRepository(db: AppDatabase, stores: Stores, scope: CoroutineScope): AccountRepository {
        val pageData = DocumentFilesRepositoryImpl(context, unusedApi(), db, Json, stores.tokenStore, scope)
        return AccountRepositoryImpl(
            unusedApi(), stores.readerAccount, stores.tokenStore, documentsRepository(db, pageData, stores), unusedApi(),
        )
    }

    /** A stored version of [documentId] in [state]. */
    fun version(id: Long, documentId: Long, state: ExtendedLoadingStatus = ExtendedLoadingStatus.NoneStatus) = Version(
        id = id, documentId = documentId, revision = 1, own = true, hasProduct = true, concurrentOnly = false,
        title = "Title $id", titleShort = "T$id", subtitle = null, description = null, extension = null,
        edition = "1st", editionShort = "1", authors = "Author", isbn = null, shopUrl = null, trial = false,
        toSale = false, pod = false, numberOfPages = 10, pdfSize = null, trialPdfSize = null, printShop = false,
        publisherName = "Publisher", language = "de", series = null, type = VersionType.BOOK, isFavorite = false,
        coverLoadingStatus = CoverLoadingStatus.NONE, loadingStatus = state, lastPage = 0,
    )
}
