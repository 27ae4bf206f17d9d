/*
 * Keeps the local library database in step with the server and exposes its rows as flows of domain
 * models. The observe methods map DAO flows and re-emit whenever a row changes; the flows that
 * track ids restart their per-id flows on each new id list. syncAll reads the library structure,
 * lets the handlers registered through addFilter ask for a reload, updates the activation codes,
 * and sorts each library and publication into kept or outdated by revision. It then loads outdated
 * details in batches and, in one transaction, removes files, deletes unlisted rows, inserts fresh
 * rows and rebuilds the categories. A failure at any network step returns before that transaction
 * runs.
 */
package app.annotations

import api.ContentService
import app.request.LibraryRequest
import app.api.PakChange
import api.VersionService
import app.dto.CategoryLibraryDTO
import app.dto.DocumentFormat
import app.dto.DocumentLibraryDTO
import app.dto.LibraryDetailsDTO
import app.dto.PakInfo
import app.dto.PublicationDTO
import app.dto.PublicationDetailsDTO
import app.lookup.domain.DataSyncService
import app.lookup.domain.DocumentsRepository
import app.lookup.domain.InstallationRepository
import app.lookup.domain.PageDataRepository
import app.lookup.domain.SettingsRepository
import app.model.DocumentItem
import app.model.DocumentLinkData
import app.model.DocumentVersionExtended
import app.model.CoverLoadingStatus
import app.model.ExtendedLoadingStatus
import app.dto.toMaterialType
import de.peltetro.lookup.data.source.local.AppDatabase
import annotation.dao.CategoriesDao
import entity.Category
import entity.Document
import entity.DocumentCategory
import entity.Version
import result.Result
import result.failure
import result.success
import result.toUnit
import app.util.batchEnd
import dagger.Lazy
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import androidx.room.withTransaction

class DocumentsRepositoryImpl(
    private val permissionApi: VersionService,
    private val publicationApi: ContentService,
    private val appDatabase: AppDatabase,
    private val documentFilesRepository: PageDataRepository,
    private val appStateRepositoryLazy: Lazy<SettingsRepository>,
    private val userPreferencesRepository: DataSyncService,
    private val activationCodesRepositoryLazy: Lazy<InstallationRepository>,
) : DocumentsRepository {
    /**
     * Resolved on each access through Dagger's Lazy, which creates the repository on the first get
     * and returns the same instance after that.
     */
    private val activationCodesRepository: InstallationRepository
        get() = activationCodesRepositoryLazy.get()
    private val appStateRepository: SettingsRepository
        get() = appStateRepositoryLazy.get()

    /**
     * Every emission of library rows is mapped as a whole list, so any change to one library
     * re-emits the full list.
     */
    override fun observeFolders() = appDatabase.documentsDao.observeDocuments()
        .map { list ->
            list.map {
                it.toDocumentLinkData()
            }
        }

    /**
     * Emits null while no library row has this id.
     */
    override fun observeFolder(folderId: Long): Flow<DocumentLinkData?> {
        return appDatabase.documentsDao.observeFolder(folderId)
            .map { i ->
                i?.let {
                    it.toDocumentLinkData()
                }
            }
    }

    /**
     * Maps every stored version, whatever its loading state, to a DocumentItem.
     */
    override fun observeDocuments() = appDatabase.versionsDao.getAllVersions()
        .map { list ->
            list.map {
                it.toDocumentItem()
            }
        }

    /**
     * Handlers added by addFilter; syncAll asks each of them, in the order they were added, after
     * a successful structure answer.
     */
    private val syncHandlers = mutableListOf<DocumentsRepository.DocumentsFilterCallback>()

    /**
     * Returns null when the DAO has no state for this id.
     */
    override suspend fun getDocumentDetails(documentId: Long): DocumentVersionExtended? {
        return appDatabase.versionsDao.getVersionState(
            documentId
        )?.toDocumentVersionExtended()
    }

    /**
     * Keeps only the url of a successful sharing answer and passes a failure's error through
     * unchanged.
     */
    override suspend fun fetchDocumentUrl(
        publicationId: Long,
        page: Int
    ): Result<String> {
        return when (val result = publicationApi.getPageSharingUrl(publicationId, page)) {
            is Result.Success -> {
                Result.Success(result.value.url)
            }

            is Result.Failure -> {
                Result.Failure(result.error)
            }
        }
    }

    /**
     * Each new id list cancels the previous combine (flatMapLatest) and watches one version flow
     * per id. The ids keep their listed order. combine over an empty list emits nothing, so an
     * empty id list gives no emission.
     */
    override fun observeDocumentIds(path: Long, pathIndex: Long): Flow<List<Long>> {
        return appDatabase.versionsDao.observeDocumentIds(
            path,
            pathIndex
        )
            .flatMapLatest { ids ->
                kotlinx.coroutines.flow.combine(
                    ids.map { docId ->
                        appDatabase.versionsDao.observeVersion(
                            docId
                        ).map { doc ->
                            // A version that is gone by now yields null and is dropped by
                            // filterNotNull below.
                            doc?.id
                        }
                    }
                ) { results ->
                    results
                        .filterNotNull()
                }
            }
    }

    /**
     * The id list serves only as a trigger to restart; the result depends on the single version
     * documentId. A revision of 3 gives true; a null revision counts as 0 and gives false; a
     * missing row gives null and false.
     */
    override fun observeIsShared(documentId: Long, publicationId: Long, page: Long): Flow<Boolean> {
        return appDatabase.versionsDao.observeDocumentIds(
            documentId,
            publicationId
        )
            .flatMapLatest { _ ->
                kotlinx.coroutines.flow.combine(
                    listOf(
                        appDatabase.versionsDao.observeVersion(
                            documentId
                        ).map { doc ->
                            doc?.let {
                                it.revision ?: 0
                            }
                        }
                    )
                ) { results ->
                    results.all { e ->
                        e != null && e > 0
                    }
                }
            }
    }

    /**
     * Builds the same flow as observeDocumentIds: the listed ids under path and pathIndex whose
     * versions still exist.
     */
    override fun observeChildIds(path: Long, pathIndex: Long): Flow<List<Long>> {
        return appDatabase.versionsDao.observeDocumentIds(
            path,
            pathIndex
        )
            .flatMapLatest { ids ->
                kotlinx.coroutines.flow.combine(
                    ids.map { docId ->
                        appDatabase.versionsDao.observeVersion(
                            docId
                        ).map { doc ->
                            // A version that is gone by now yields null and is dropped by
                            // filterNotNull below.
                            doc?.id
                        }
                    }
                ) { results ->
                    results
                        .filterNotNull()
                }
            }
    }

    override suspend fun syncAll(): Result<Unit> {
        // These collections are filled while the structure is read and are used later by the batch
        // loads and the transaction, which runs only when every request succeeded.
        val libraryIds = mutableSetOf<Long>()
        val publicationIds = mutableSetOf<Long>()
        var categories = emptyList<CategoryLibraryDTO>()
        var libraries = emptyList<DocumentLibraryDTO>()
        val outdatedLibraryIds = mutableListOf<Long>()
        val outdatedPublicationIds = mutableListOf<Long>()
        val changedPublicationIds = mutableListOf<Long>()
        val publicationsByLibrary = mutableMapOf<Long, List<Long>>()
        val outdatedLibraries = mutableMapOf<Long, DocumentLibraryDTO>()
        var fetchedLibraries = emptyList<LibraryDetailsDTO>()
        val outdatedPublications = mutableMapOf<Long, Pair<Long, PublicationDTO>>()
        var fetchedPublications = emptyList<PublicationDetailsDTO>()

        // Only archived codes that are not reader codes are sent, as code and password pairs,
        // together with the PDF format and the current syncing value.
        val masters = activationCodesRepository.observeArchived().first().filter { !it.isReader }
        val request = LibraryRequest(
            masters.map { PakInfo(it.code, it.password) },
            listOf(DocumentFormat.PDF),
            activationCodesRepository.observeSyncing().first()
        )
        // Holds the outdated library details, an empty success when none are outdated, or the
        // first failure.
        val librariesResult: Result<List<LibraryDetailsDTO>> =
            when (val result = permissionApi.getLibraryStructure(request)) {
                is Result.Failure -> Result.Failure(result.error)
                is Result.Success -> {
                    var structure = result.value
                    // A handler may ask for the structure to be requested once more
                    var reload = false
                    for (handler in syncHandlers) {
                        // Every handler is called, even after an earlier one asked for a reload.
                        reload = handler.onFilterChanged(result.value.isFiltered) || reload
                    }
                    // When the repeated request fails, syncAll returns at once, before any
                    // activation code or row is written.
                    if (reload) {
                        when (val repeated = permissionApi.getLibraryStructure(request)) {
                            is Result.Success -> structure = repeated.value
                            is Result.Failure -> return Result.Failure(repeated.error)
                        }
                    }
                    // The activation codes are updated from the structure that will actually be
                    // used, which is the reloaded one when a reload happened.
                    updatePakState(structure.paks)
                    libraryIds.addAll(structure.libraries.map { it.id })
                    val updatedLibraries = ArrayList<Document>()
                    val updatedPublications = ArrayList<Version>()
                    // A stored library whose revision is at least the listed one keeps its row and
                    // takes the new name and order. For example, stored 5 and listed 5 is kept,
                    // while stored 4 and listed 5, or no stored row, marks it outdated.
                    for (library in structure.libraries) {
                        val stored = appDatabase.documentsDao.getDocument(library.id)
                        if (stored != null && stored.revision >= library.revision) {
                            updatedLibraries.add(stored.copy(title = library.name, orderliness = library.orderliness))
                        } else {
                            outdatedLibraries[library.id] = library
                            outdatedLibraryIds.add(library.id)
                        }
                        for (publication in library.publications) {
                            // first() reads the current row of the version once instead of
                            // observing it.
                            val version = appDatabase.versionsDao.observeVersion(publication.id).first()
                            // A kept version whose content version differs is marked as changed so
                            // its files are removed later. For example, stored version 2 and
                            // listed 3 at an equal revision gives lastPage 0 and a place in
                            // changedPublicationIds.
                            if (version != null && version.revision >= publication.revision) {
                                if (version.version != publication.version) {
                                    changedPublicationIds.add(publication.id)
                                }
                                updatedPublications.add(
                                    version.copy(
                                        version = publication.version,
                                        title = publication.title,
                                        description = publication.description,
                                        // The page is kept only while the version stays the same
                                        lastPage = if (version.version == publication.version) version.lastPage else 0
                                    )
                                )
                            } else {
                                // A stored version whose content changed loses its page files too.
                                if (version != null && version.version != publication.version) {
                                    changedPublicationIds.add(publication.id)
                                }
                                outdatedPublications[publication.id] = Pair(library.id, publication)
                                outdatedPublicationIds.add(publication.id)
                            }
                        }
                        // Every listed id is recorded, outdated or not, so deleteVersionsExcept
                        // keeps all listed versions.
                        val ids = library.publications.map { it.id }
                        publicationIds.addAll(ids)
                        publicationsByLibrary[library.id] = ids
                    }
                    // These updates are written at once, before any batch is loaded, so they stay
                    // in place even when a later request fails.
                    appDatabase.documentsDao.updateDocuments(*updatedLibraries.toTypedArray())
                    appDatabase.versionsDao.updateVersions(*updatedPublications.toTypedArray())
                    // Kept for syncCategories, which runs inside the transaction.
                    categories = structure.categories
                    libraries = structure.libraries

                    // Outdated libraries are requested in batches
                    if (outdatedLibraryIds.isEmpty()) {
                        Result.Success(emptyList())
                    } else {
                        // batchEnd gives the end of the batch that starts at its first argument.
                        // Each request sends the ids of one batch joined by commas.
                        val loaded = ArrayList<LibraryDetailsDTO>(outdatedLibraryIds.size)
                        var start = 0
                        var end = batchEnd(0, outdatedLibraryIds.size)
                        var failed: Result<List<LibraryDetailsDTO>>? = null
                        // The loop ends when batchEnd gives no end past start, or at the first
                        // failure.
                        while (start < end) {
                            val response = publicationApi.getLibraries(
                                outdatedLibraryIds.subList(start, end).joinToString(",")
                            )
                            if (response is Result.Success) {
                                loaded.addAll(response.value)
                                val next = batchEnd(end, outdatedLibraryIds.size)
                                start = end
                                end = next
                            }
                            // A failure discards the batches already loaded, and the whole library
                            // step fails with that error.
                            if (response is Result.Failure) {
                                failed = failure(response.error)
                                break
                            }
                        }
                        val loadResult: Result<List<LibraryDetailsDTO>> = failed ?: success(loaded)
                        if (loadResult is Result.Success) {
                            // fetchedLibraries is set only when every batch succeeded; otherwise
                            // it stays empty.
                            fetchedLibraries = loadResult.value
                        }
                        loadResult
                    }
                }
            }

        // Runs only after the library step succeeded and loads outdated publications in batches
        // the same way.
        val publicationsResult: Result<List<PublicationDetailsDTO>> = when (librariesResult) {
            is Result.Failure -> Result.Failure(librariesResult.error)
            is Result.Success -> {
                // Outdated publications are requested in batches
                if (outdatedPublicationIds.isEmpty()) {
                    Result.Success(emptyList())
                } else {
                    val loaded = ArrayList<PublicationDetailsDTO>(outdatedPublicationIds.size)
                    var start = 0
                    var end = batchEnd(0, outdatedPublicationIds.size)
                    var failed: Result<List<PublicationDetailsDTO>>? = null
                    while (start < end) {
                        val response = publicationApi.getPublications(
                            outdatedPublicationIds.subList(start, end).joinToString(",")
                        )
                        if (response is Result.Success) {
                            loaded.addAll(response.value)
                            val next = batchEnd(end, outdatedPublicationIds.size)
                            start = end
                            end = next
                        }
                        if (response is Result.Failure) {
                            failed = failure(response.error)
                            break
                        }
                    }
                    val loadResult: Result<List<PublicationDetailsDTO>> = failed ?: success(loaded)
                    if (loadResult is Result.Success) {
                        fetchedPublications = loadResult.value
                    }
                    loadResult
                }
            }
        }

        // On failure nothing below runs. The pak state and the updates written earlier for kept
        // rows stay in place.
        val result = publicationsResult.toUnit()
        if (result !is Result.Success) {
            return result
        }
        // Room's withTransaction runs the block as one database transaction, which is rolled back
        // if the block throws.
        appDatabase.withTransaction {
            // Versions that are no longer listed or whose content changed lose their files: a
            // loaded one through removePage, a queued, loading, paused or failed one through
            // deletePage; a version never loaded has no files.
            appDatabase.versionsDao.getAllVersions().first().forEach { stored ->
                if (stored.id in publicationIds && stored.id !in changedPublicationIds) {
                    return@forEach
                }
                if (stored.loadingStatus == ExtendedLoadingStatus.LoadedStatus) {
                    documentFilesRepository.removePage(stored.documentId, stored.id)
                } else if (stored.loadingStatus != ExtendedLoadingStatus.NoneStatus) {
                    documentFilesRepository.deletePage(stored.documentId, stored.id)
                }
            }
            // Libraries and versions that the structure no longer lists are deleted before the
            // fresh rows are inserted.
            appDatabase.documentsDao.deleteDocumentsExcept(*libraryIds.toLongArray())
            appDatabase.versionsDao.deleteVersionsExcept(*publicationIds.toLongArray())
            // Each fetched library takes its revision, name and order from the listed entry.
            // Without one it gets revision 0, an empty title and order 0.
            appDatabase.documentsDao.insertDocuments(
                *fetchedLibraries.map { it.toEntity(outdatedLibraries[it.id]) }.toTypedArray()
            )
            // For example, a stored version 2 and a fresh version 3 gives lastPage 0, while a
            // stored version 0 keeps its page.
            appDatabase.versionsDao.insertVersions(
                *fetchedPublications.map { details ->
                    val fresh = details.toEntity(outdatedPublications[details.id])
                    // A stored version keeps its local state (read after the file removal
                    // above); the last page restarts when the content version changed, not when
                    // it was unknown (0, a migrated version).
                    appDatabase.versionsDao.observeVersion(fresh.id).first()?.let { local ->
                        fresh.copy(
                            isFavorite = local.isFavorite,
                            coverLoadingStatus = local.coverLoadingStatus,
                            loadingStatus = local.loadingStatus,
                            lastPage = if (local.version == fresh.version || local.version == 0L) local.lastPage else 0
                        )
                    } ?: fresh
                }.toTypedArray()
            )
            // Runs inside the same transaction, so category changes are rolled back together with
            // the rows if it throws.
            syncCategories(appDatabase.categoriesDao, categories, libraries)
        }
        // Reached only after a fully successful sync and the completed transaction.
        appStateRepository.setNotificationsEnabled(false)
        return result
    }

    private suspend fun syncCategories(
        dao: CategoriesDao,
        categories: List<CategoryLibraryDTO>,
        libraries: List<DocumentLibraryDTO>
    ) {
        // Keyed by remote id; when two entries share an id, the later one wins. Matched entries
        // are removed while the stored rows are walked, so the entries left over are new.
        val remaining = categories.associateByTo(mutableMapOf()) { it.id }
        val stored = dao.observeUserCategories().first()

        val stale = mutableListOf<Long>()
        val modified = mutableListOf<Category>()
        // A stored category with no matching entry becomes stale by its local id. A matched one is
        // written only when the new name or order changes it, as compared by equals.
        stored.forEach { entity ->
            val dto = remaining.remove(entity.remoteId)
            if (dto == null) {
                stale += entity.id
            } else {
                val current = entity.copy(
                    orderliness = dto.orderliness,
                    name = dto.name
                )
                if (current != entity) {
                    modified += current
                }
            }
        }

        dao.insertCategories(
            *modified.toTypedArray()
        )

        // Entries that no stored category matched are inserted as new rows; the ids returned are
        // not used.
        val newCategories = remaining.values
        dao.insertCategoriesReturningIds(
            *newCategories
                .map { Category.fromDto(it) }
                .toTypedArray()
        )

        // All user-category links of the listed libraries are dropped and rebuilt from the
        // libraries below.
        dao.deleteUserCategoryLinksByIds(*libraries.map { it.id }.toLongArray())
        // Links are built against the categories as stored after the inserts above
        val storedByRemoteId = dao.observeUserCategories().first().associateBy { it.remoteId }
        // Each category id of a library is resolved to a stored category's local id. Ids with no
        // stored category are dropped and give no link.
        dao.insertDocumentCategories(
            *libraries.flatMap { library ->
                library.categories.mapNotNull { categoryId ->
                    storedByRemoteId[categoryId]?.let { DocumentCategory(it.id, library.id) }
                }
            }.toTypedArray()
        )
        // Links to stale categories are deleted before the categories themselves, including any
        // link just built to one of them.
        dao.deleteCategoryLinksByIds(*stale.toLongArray())
        dao.deleteCategoriesByIds(*stale.toLongArray())
        // Stale ids are taken out of the saved library filter so it no longer lists them; it is
        // written only then, so a sync does not put back a filter the reader changed meanwhile.
        val filter = userPreferencesRepository.observeStatus().first().libraryState
        // Stale ids are local category ids, and the saved filter is compared against those ids.
        if (filter.categories.any { it in stale }) userPreferencesRepository.syncLinks(
            filter.copy(
                categories = filter.categories.filter { it !in stale }
            )
        )
    }

    private suspend fun updatePakState(
        checks: List<PakChange>
    ) {
        // Keyed by code, so when two stored codes are equal the later one wins. Codes are removed
        // as they are matched, which leaves only the codes that the answer did not mention.
        val activationCodes = activationCodesRepository.observeArchived().first().associateBy { it.code }.toMutableMap()
        checks.forEach {
            // The answer's flags are stored; read back, the code is available only when it is both
            // activated and valid. For example, activated but invalid gives false.
            val curState = activationCodes.remove(it.code)
            // A code in the answer with no stored installation is ignored.
            if (curState != null) {
                var updated = curState.copy(isActivated = it.isActivated, isValid = it.isValid)
                // Only an activated code has its stored error cleared; an inactive one keeps its
                // previous error.
                if (it.isActivated) {
                    updated = updated.copy(error = null)
                }
                activationCodesRepository.updateInstallation(updated)
            }
        }
        // Codes missing from the answer are no longer available: they are stored as invalid, so
        // the diagnostic below asks the server about them.
        for (state in activationCodes.values) {
            activationCodesRepository.updateInstallation(state.copy(isValid = false))
        }
        // Called once after all updates, even when the answer listed no codes.
        activationCodesRepository.clearInstallations()
    }

    /**
     * Stores the page as the current page of the version with this id.
     */
    override suspend fun moveDocument(documentId: Long, page: Int) {
        appDatabase.versionsDao.updateCurrentPage(documentId, page)
    }

    /**
     * Emits null while no version row has this id.
     */
    override fun observeDocument(documentId: Long): Flow<DocumentItem?> {
        return appDatabase.versionsDao.observeVersion(documentId)
            .map { version ->
                version?.let {
                    it.toDocumentItem()
                }
            }
    }

    /**
     * The handler stays registered for the repository's lifetime and is consulted by every later
     * syncAll.
     */
    override fun addFilter(handler: DocumentsRepository.DocumentsFilterCallback) {
        syncHandlers += handler
    }

    /**
     * Sets the downloaded flag to deleted on every given version; an empty list passes no ids.
     */
    override suspend fun deleteDocuments(documentIds: List<Long>, deleted: Boolean) {
        appDatabase.versionsDao.updateVersionsDownloaded(
            deleted,
            *documentIds.toLongArray()
        )
    }

    /**
     * The count comes straight from the DAO and re-emits when it changes.
     */
    override fun observeCount(categoryId: Long): Flow<Int> {
        return appDatabase.versionsDao.countVersions(categoryId)
    }

    /**
     * Works like observeIsShared, except that a null revision stays null and so gives false, as a
     * missing row does.
     */
    override fun observeIsStarred(documentId: Long, publicationId: Long, page: Long): Flow<Boolean> {
        return appDatabase.versionsDao.observeDocumentIds(
            documentId,
            publicationId
        )
            .flatMapLatest { _ ->
                kotlinx.coroutines.flow.combine(
                    listOf(
                        appDatabase.versionsDao.observeVersion(
                            documentId
                        ).map { doc -> doc?.let { it.revision } }
                    )
                ) { results -> results.all { e -> e != null && e > 0 } }
            }
    }
}

/**
 * The document row for these details; library is the library as the structure listed it (name,
 * order, revision). The cover is loaded afresh.
 */
private fun LibraryDetailsDTO.toEntity(library: DocumentLibraryDTO?): Document =
    Document(
        id = id,
        revision = library?.revision ?: 0,
        title = library?.name.orEmpty(),
        orderliness = library?.orderliness ?: 0,
        shareId = shareId,
        isRead = isRead,
        readRightEndDate = readRightEndDate,
        titleShort = titleShort,
        keywords = keywords,
        description = description,
        authors = authors,
        isbn = isbn,
        type = type.toMaterialType(),
        language = language,
        series = series,
        publisher = publisher,
        extension = extension,
        archive = archive,
        archiveName = archiveName,
        creationDate = creationDate,
        singleCover = singleCover,
        coverLoadingStatus = CoverLoadingStatus.NONE,
    )

/**
 * The version row for these details; parent is the owning library's id with the publication as
 * the structure listed it (its content version). The local state starts empty.
 */
private fun PublicationDetailsDTO.toEntity(parent: Pair<Long, PublicationDTO>?): Version =
    Version(
        id = id,
        documentId = parent?.first ?: 0,
        revision = revision,
        own = own,
        hasProduct = hasProduct,
        concurrentOnly = concurrentOnly,
        title = title,
        titleShort = titleShort,
        subtitle = subtitle,
        description = description,
        extension = extension,
        edition = edition,
        editionShort = editionShort,
        authors = authors,
        isbn = isbn,
        shopUrl = shopUrl,
        trial = trial,
        toSale = toSale,
        pod = pod,
        numberOfPages = numberOfPages,
        pdfSize = pdfSize,
        trialPdfSize = trialPdfSize,
        printShop = printShop,
        publisherName = publisherName,
        language = language,
        series = series,
        type = type.toMaterialType(),
        isFavorite = false,
        coverLoadingStatus = CoverLoadingStatus.NONE,
        loadingStatus = ExtendedLoadingStatus.NoneStatus,
        lastPage = 0,
        version = parent?.second?.version ?: 0,
    )
