package app.annotations

import api.ApiError
import api.ItemApi
import app.dto.ClientStateRequestDTO
import app.lookup.domain.AccountRepository
import app.lookup.domain.EntryRepository
import app.lookup.domain.ItemFetcher
import app.lookup.domain.SettingsRepository
import app.model.CategoryClientState
import app.model.ClientState
import app.model.DocumentId
import de.peltetro.lookup.data.source.local.AppDatabase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.Json
import result.Result

/**
 * The client state: the reader's personal categories with their documents, kept on the server for
 * the logged-in reader. The state last exchanged with the server is kept in the app state, so a
 * refresh can tell which side changed.
 */
class ItemFetcherImpl(
    private val entryRepository: EntryRepository,
    private val appStateRepository: SettingsRepository,
    private val accountRepository: AccountRepository,
    private val appDatabase: AppDatabase,
    private val itemApi: ItemApi,
) : ItemFetcher {

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * The current local state, built from the personal categories and their document links.
     */
    override fun observeItems(): Flow<ClientState> =
        combine(entryRepository.observeEntries(), appDatabase.categoriesDao().observeCategoryLinks()) { categories, links ->
            ClientState(
                categories.map { category ->
                    CategoryClientState(
                        category.name,
                        links.filter { it.categoryId == category.id.value }.map { DocumentId(it.documentId) }
                    )
                }
            )
        }

    /**
     * Uploads [item] and remembers it as the state last exchanged.
     */
    override suspend fun saveItem(item: ClientState): Result<Unit> =
        when (val result = itemApi.saveClientState(ClientStateRequestDTO(json.encodeToString(ClientState.serializer(), item)))) {
            is Result.Failure -> result
            is Result.Success -> {
                appStateRepository.setClientState(item)
                Result.Success(Unit)
            }
        }

    /**
     * Does nothing while no reader is logged in. A server state that changed since the last
     * exchange replaces the personal categories; otherwise local changes are uploaded.
     */
    override suspend fun refreshItems(): Result<Unit> {
        if (!accountRepository.observeLoggedIn().first()) return Result.Success(Unit)
        val remote = when (val response = itemApi.getClientState()) {
            is Result.Failure -> return response
            is Result.Success -> try {
                response.value.state?.let { json.decodeFromString(ClientState.serializer(), it) }
            } catch (e: IllegalArgumentException) {
                // Also a SerializationException: the stored text is not a client state.
                return Result.Failure(ApiError.Decoding(e))
            }
        }
        val synced = appStateRepository.observeSettings().first().clientState
        if (remote != null && remote != synced) {
            entryRepository.insertAll(remote.userCategories)
            appStateRepository.setClientState(remote)
            return Result.Success(Unit)
        }
        val local = observeItems().first()
        return if (local != synced) saveItem(local) else Result.Success(Unit)
    }
}
