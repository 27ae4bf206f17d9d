package app.annotations

import android.content.Context
import api.ApiError
import api.NewsService
import app.lookup.domain.BackupRepository
import app.lookup.domain.SettingsRepository
import app.lookup.domain.SyncState
import app.model.News
import app.storage.DocumentStorage
import app.storage.ZipExtractor
import de.peltetro.lookup.data.source.local.AppDatabase
import entity.Item
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.zip.ZipException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import result.Result

/**
 * The news: loads the latest news from the server into the items table, downloads the page of each
 * news item into the news folder and tracks whether a news sync is running.
 */
class BackupRepositoryImpl(
    private val context: Context,
    private val appDatabase: AppDatabase,
    private val newsService: NewsService,
    private val appStateRepository: SettingsRepository,
) : BackupRepository {

    private val syncState = MutableStateFlow(SyncState(false))

    /**
     * Loads the newest [limit] news. Stored items keep their read state. The zip of each item
     * whose page is not on the device yet is extracted into the news folder; it holds the page
     * under the news id as its name, next to the files the page uses.
     */
    override suspend fun createExport(limit: Int): Result<Unit> {
        syncState.value = SyncState(true)
        // The flag is cleared however the sync ends, also when its caller's scope is cancelled.
        try {
            return when (val response = newsService.getNewsList(0, limit)) {
                is Result.Failure -> response
                is Result.Success -> {
                    val dao = appDatabase.itemsDao()
                    val items = response.value.map { news ->
                        Item(
                            id = news.id,
                            date = news.date.time,
                            title = news.title,
                            body = news.shortContent,
                            filterVersion = news.filterVersion,
                            filterCategory = news.filterCategory,
                            isFresh = dao.getItem(news.id)?.isFresh ?: true,
                        )
                    }
                    dao.insertItems(*items.toTypedArray())
                    appStateRepository.setNewsLoaded(true)
                    // A failed download leaves that page missing and is reported; the others are
                    // still loaded.
                    var failure: Result.Failure? = null
                    items.filter { !getExportFile(it.id).exists() }.forEach { item ->
                        val download = loadNewsPage(item.id)
                        if (download is Result.Failure && failure == null) failure = download
                    }
                    failure ?: Result.Success(Unit)
                }
            }
        } finally {
            syncState.value = SyncState(false)
        }
    }

    private suspend fun loadNewsPage(newsId: Long): Result<Unit> =
        when (val response = newsService.getNewsData(newsId)) {
            is Result.Failure -> response
            is Result.Success -> withContext(Dispatchers.IO) {
                val zip = File(context.cacheDir, "news-$newsId.zip")
                try {
                    response.value.byteStream().use { input -> zip.outputStream().use { input.copyTo(it) } }
                    ZipExtractor.unzip(zip, getExportFile(newsId).parentFile!!.path)
                    Result.Success(Unit)
                } catch (e: ZipException) {
                    Result.Failure(ApiError.Zip)
                } catch (e: IOException) {
                    Result.Failure(ApiError.Io)
                } finally {
                    zip.delete()
                }
            }
        }

    override fun getExportFile(documentId: Long): File = DocumentStorage.getNewsFile(context, documentId)

    override suspend fun getPageExport(documentId: Long): News =
        checkNotNull(appDatabase.itemsDao().getItem(documentId)) { "No news item $documentId" }.toNews()

    override suspend fun updateSyncState(syncState: SyncState) {
        this.syncState.value = syncState
    }

    /**
     * Marks the news item as read once its details were shown; its page stays on the device.
     */
    override suspend fun deleteExport(documentId: Long) {
        appDatabase.itemsDao().markItemRead(documentId)
    }

    /**
     * Newest first.
     */
    override fun observeExports(): Flow<List<News>> =
        appDatabase.itemsDao().observeItems().map { items ->
            items.sortedByDescending { it.date }.map { it.toNews() }
        }

    override fun observeSyncState(): StateFlow<SyncState> = syncState

    private fun Item.toNews() = News(
        id = id,
        date = Date(date),
        title = title,
        content = body,
        isUnread = isFresh,
    )
}
