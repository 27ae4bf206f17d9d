/*
 * Syncs remote categories of document libraries into the local Room database inside one
 * transaction. loadLibrary fetches categories, flattens them into libraries, documents and
 * versions, and inserts or updates each document and version, keeping the locally stored file
 * fields of existing versions. It then hands pages to documentFilesRepository when they are no
 * longer requested or their state changed, deletes stale rows and finally calls
 * resumeSyncCategories. libraries() exposes the observed libraries mapped to domain objects.
 */
package app.annotations

import androidx.room.withTransaction
import app.model.DocumentItem
import app.model.DocumentLinkData as DocumentLibrary
import app.model.ExtendedLoadingStatus as LoadingStatus
import entity.Document as DocumentInfo
import entity.Version as Version2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class DocumentsRepositoryImpl : DocumentsRepository {

    private val libraryFlow: Flow<List<DocumentLibrary>> =
        dao.observeLibraries().map { libs ->
            libs.map { lib -> lib.toDomain() }
        }

    val pages: Flow<List<DocumentItem>> =
        dao.observeVersionEntries().map { items ->
            items.map { v -> v.toDomain() }
        }

    override fun libraries(): Flow<List<DocumentLibrary>> = libraryFlow

    override suspend fun loadLibrary(
        repository: LegalDocumentsRepository,
        libraryIds: Set<Long>,
        documentIds: Set<Long>,
        versionIds: Set<Long>,
    ) {
        val database = repository.getDatabase()
        val categories = repository.categories(libraryIds)

        // Map remote data for quick access
        val documentLibraries = categories.flatMap { it.libraries }
        val documents = documentLibraries.flatMap { it.documents }
        val versions = documents.flatMap { it.versions }
        val librariesById = documentLibraries.associateBy { it.id }
        // Keyed by version id, so if two versions share an id, associate keeps the last pair.
        val documentsByVersionId = versions.associate { it.id to (it.libraryId to it.document) }

        // Ids of versions whose stored state differs from the remote state; the page loop uses
        // them to drop files even for requested versions.
        val changedVersions = mutableListOf<Long>()

        database.withTransaction {
            // 1. Identify stale records
            // Documents/Versions currently stored but no longer part of the sync
            val staleDocs = database.documentDao().observeDocumentIds().first().toSet() - documentIds
            val staleVersions = database.versionDao().observeDownloadedVersionIds().first().toSet() - versionIds

            // 2. Update Documents
            for (remoteDoc in documents) {
                // Documents whose library is absent from the fetched libraries are skipped and
                // never written.
                val library = librariesById[remoteDoc.libraryId] ?: continue
                val local = DocumentInfo.of(library, remoteDoc)

                // Manual upsert: insert when no row exists for this id, otherwise update it.
                if (database.documentDao().getDocument(local.documentId) == null) {
                    database.documentDao().insertDocuments(local)
                } else {
                    database.documentDao().updateDocuments(local)
                }
            }

            // 3. Update Versions and handle state transitions
            for (remoteVersion in versions) {
                val (libraryId, document) = documentsByVersionId[remoteVersion.id] ?: continue
                val updatedVersion = Version2.of(libraryId, document, remoteVersion)

                // getVersion returns a Flow, and first() takes its current value.
                val local = database.versionDao().getVersion(updatedVersion.id).first()
                if (local == null) {
                    database.versionDao().insertVersions(updatedVersion)
                } else {
                    if (local.state != remoteVersion.state) {
                        changedVersions += remoteVersion.id
                    }

                    // Keep the locally stored file data; progress restarts when the state changed
                    val preparedVersion = updatedVersion.copy(
                        localPath = local.localPath,
                        sizeBytes = local.sizeBytes,
                        downloadedBytes = if (local.state != updatedVersion.state) 0 else local.downloadedBytes
                    )
                    // Stored bytes at 500 with a state change from the stored state to a new one
                    // restart at 0, while an unchanged state keeps 500.
                    database.versionDao().updateVersions(preparedVersion)
                }
            }

            // Pages of versions that are still synced and unchanged keep their files
            libraries().first().forEach { syncedLibrary ->
                syncedLibrary.pages.forEach { page ->
                    if (page.id in versionIds && page.id !in changedVersions) {
                        // Pages both still requested and unchanged in state keep their files.
                        return@forEach
                    }

                    // Loaded pages are removed, partially loaded ones deleted, and pages with
                    // NoneStatus are left alone.
                    if (page.loadingStatus == LoadingStatus.LoadedStatus) {
                        documentFilesRepository.removePage(syncedLibrary.id, page.id)
                    } else if (page.loadingStatus != LoadingStatus.NoneStatus) {
                        documentFilesRepository.deletePage(syncedLibrary.id, page.id)
                    }
                }
            }

            // 4. Cleanup Stale Data
            database.documentDao().deleteDocumentsWithIds(staleDocs.toList())
            // Runs after the upserts, using the ids taken before them.
            database.versionDao().deleteVersionWithIds(staleVersions.toList())

            resumeSyncCategories(
                appDatabase.libraryDao(),
                categories,
                documentLibraries
            )
        }
    }
}
