/*
 * Provides five singleton DataStores, each backed by one JSON file and built through the shared
 * dataStore helper with a JsonDataSerializer. Each provider pairs a file name with the payload's
 * kotlinx serializer and a default instance, which DataStore returns while the file does not exist
 * yet. On every read the serializer decodes the whole file as one string. On every write it
 * encodes the whole value again. Singleton scope matters, because DataStore allows only one active
 * instance per file in a process.
 */
package modules

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import androidx.datastore.dataStoreFile
import app.lookup.model.AppState
import app.model.ApiTokens
import app.settings.GaState
import app.settings.ReaderAccountState
import app.storage.AnnotationsState
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.io.InputStream
import java.io.OutputStream
import javax.inject.Singleton
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

/**
 * The five typed DataStores, each kept as JSON in its own file under the app's files directory:
 * the user preferences, the API tokens, the app state, the reader account and the annotation sync
 * state.
 */
@Module
@InstallIn(SingletonComponent::class)
class NetworkModule {

    /**
     * The file name must differ from the other four, since each file backs exactly one store.
     */
    @Provides
    @Singleton
    fun provideUserPreferencesStore(@ApplicationContext context: Context, json: Json): DataStore<GaState> =
        dataStore(context, "user_preferences.json", JsonDataSerializer(json, GaState.serializer(), GaState()))

    @Provides
    @Singleton
    fun provideApiTokensStore(@ApplicationContext context: Context, json: Json): DataStore<ApiTokens> =
        dataStore(context, "api_tokens.json", JsonDataSerializer(json, ApiTokens.serializer(), ApiTokens()))

    @Provides
    @Singleton
    fun provideAppStateStore(@ApplicationContext context: Context, json: Json): DataStore<AppState> =
        dataStore(context, "app_state.json", JsonDataSerializer(json, AppState.serializer(), AppState()))

    @Provides
    @Singleton
    fun provideReaderAccountStore(@ApplicationContext context: Context, json: Json): DataStore<ReaderAccountState> =
        dataStore(
            context,
            "reader_account.json",
            JsonDataSerializer(json, ReaderAccountState.serializer(), ReaderAccountState())
        )

    @Provides
    @Singleton
    fun provideAnnotationsStateStore(@ApplicationContext context: Context, json: Json): DataStore<AnnotationsState> =
        dataStore(
            context,
            "annotations_state.json",
            JsonDataSerializer(json, AnnotationsState.serializer(), AnnotationsState())
        )

    /**
     * produceFile is a lambda, so DataStore resolves the file lazily under the app's datastore
     * directory. No corruption handler is passed, so a CorruptionException reaches whoever reads
     * the store's data.
     */
    private fun <T> dataStore(context: Context, fileName: String, serializer: Serializer<T>): DataStore<T> =
        DataStoreFactory.create(serializer = serializer, produceFile = { context.dataStoreFile(fileName) })
}

/**
 * Reads and writes one DataStore payload as JSON; a file that is not valid JSON of the payload
 * type is reported as corrupt.
 */
class JsonDataSerializer<T>(
    private val json: Json,
    private val serializer: KSerializer<T>,
    override val defaultValue: T,
) : Serializer<T> {

    override suspend fun readFrom(input: InputStream): T =
        try {
            // Reads the stream to its end and decodes it as UTF-8 before parsing.
            json.decodeFromString(serializer, input.readBytes().decodeToString())
        } catch (e: SerializationException) {
            // Only SerializationException is wrapped. I/O errors and other exceptions pass through
            // unchanged.
            throw CorruptionException("Cannot read the stored ${serializer.descriptor.serialName}", e)
        }

    override suspend fun writeTo(t: T, output: OutputStream) {
        // Writes the complete JSON of t. DataStore owns the stream and closes it.
        output.write(json.encodeToString(serializer, t).encodeToByteArray())
    }
}
