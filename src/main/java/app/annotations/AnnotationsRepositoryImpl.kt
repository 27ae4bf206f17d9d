package app.annotations

import androidx.datastore.core.DataStore
import entity.AnnotationEntry
import entity.AnnotationView
import app.lookup.domain.AccountRepository
import app.lookup.domain.AccountRepository.AccountCallbacks
import app.model.AnnotationFolder
import app.model.Annotation2 as Attachment
import app.model.Bookmark
import app.model.PlacedAnnotation
import app.state.AnnotationsState
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

@Singleton
class AnnotationsRepositoryImpl @Inject constructor(
    private val annotationDao: AnnotationDao,
    private val bookmarkDao: BookmarkDao,
    private val folderDao: FolderDao,
    private val preferences: Preferences,
    private val documentDao: DocumentDao,
    private val accountRepository: AccountRepository,
    private val annotationSynchronizer: AnnotationSynchronizer,
    private val annotationsStateStore: DataStore<AnnotationsState>
) : AnnotationsRepository {

    // Clears all local annotation data when the user logs out.
    private val accountOperationsCompletionHandler = object : AccountCallbacks {

        // Local data is deleted before the preferences are reset, so if the deletion throws, the
        // last used page and annotation stay stored.
        override suspend fun onLogout() {
            deleteAllAnnotationsData()
            persistLastUsedPage(null)
            persistLastUsedAnnotation(null)
        }
    }

    init {
        // Registered once per instance; being a singleton, this repository adds one logout
        // callback for the component's lifetime.
        accountRepository.addCallbacks(accountOperationsCompletionHandler)
    }

    override fun getAnnotationFolderAsFlow(): Flow<AnnotationFolder?> =
        folderDao.annotationFolderFlow()
            .map { folder -> folder?.toAnnotation() }

    override fun getBookmarksAsFlow(): Flow<List<Bookmark>> =
        bookmarkDao.bookmarksFlow()
            .map { bookmarks -> bookmarks.map(AnnotationEntry::toBookmark) }

    override fun getPageBookmarksAsFlow(page: Int): Flow<List<Bookmark>> =
        bookmarkDao.pageBookmarksFlow(page)
            .map { bookmarks -> bookmarks.map(AnnotationEntry::toBookmark) }

    /**
     * Reads the same source as getRegularAnnotationsWithAttachmentsAsFlow but flattens every
     * attachment into one list, so an annotation with no attachments adds nothing.
     */
    override fun getGAAttachments(): Flow<List<Attachment>> =
        annotationDao.annotationsWithAttachmentsFlow()
            .map { annotations ->
                annotations.flatMap { it.toBookmark().attachments }
            }

    override fun getPlacedAnnotation(annotationId: Int): Flow<PlacedAnnotation> =
        annotationDao.placedAnnotationFlow(annotationId)
            .map { annotation -> annotation.toPlacedAnnotation() }

    override fun getRegularAnnotationsWithAttachmentsAsFlow(): Flow<List<Bookmark>> =
        annotationDao.annotationsWithAttachmentsFlow()
            .map { annotations -> annotations.map(AnnotationEntry::toBookmark) }

    override fun getRegularPageAnnotationsAsFlow(page: Int): Flow<List<PlacedAnnotation>> =
        annotationDao.placedAnnotationsFlow(page)
            .map { annotations -> annotations.map(AnnotationView::toPlacedAnnotation) }

    // A sync is required while anything is pending locally or the stored state is not in sync.
    override fun isSyncRequired(): Flow<Boolean> =
        combine(
            annotationDao.notSyncedCountFlow(),
            bookmarkDao.notSyncedCountFlow(),
            folderDao.notSyncedCountFlow(),
            documentDao.notSyncedCountFlow(),
            annotationsStateStore.data
        ) { notSyncedAnnotations, notSyncedBookmarks, notSyncedFolders, notSyncedDocuments, state ->
            notSyncedAnnotations != 0 ||
                notSyncedBookmarks != 0 ||
                notSyncedFolders != 0 ||
                notSyncedDocuments != 0 ||
                !state.isSynced()
        }

    override suspend fun syncAnnotations() {
        // The stored state is updated only after the synchronizer returns, so a failed sync leaves
        // both versions unchanged.
        val snapshot = annotationSynchronizer.syncAnnotations()
        // Both versions are set to the same snapshot version, marking the local and synced state
        // as matching.
        annotationsStateStore.updateData { state ->
            state.copy(
                syncedVersion = snapshot.version,
                localVersion = snapshot.version
            )
        }
    }

    override suspend fun deleteAllAnnotationsData() {
        annotationSynchronizer.deleteLocalAnnotations()
    }

    /**
     * Null clears the stored page instead of writing a value; logout relies on this.
     */
    private suspend fun persistLastUsedPage(page: Int?) {
        if (page != null) {
            preferences.lastUsedPage = page
        } else {
            preferences.resetLastUsedPage()
        }
    }

    /**
     * Null clears the stored annotation id, mirroring persistLastUsedPage.
     */
    private suspend fun persistLastUsedAnnotation(annotationId: Int?) {
        if (annotationId != null) {
            preferences.lastUsedAnnotation = annotationId
        } else {
            preferences.resetLastUsedAnnotation()
        }
    }
}
