/*
 * Copies every record from the legacy on-device storage into the new database and DataStores, then
 * deletes the legacy files. All legacy data is read through one ApiClient, from its services and
 * from the DAOs of its factory, and each legacy model passes through a private converter into its
 * new record type. performDataMigration upgrades the legacy storage and then runs the library,
 * account, annotation, news and locale steps in a fixed order, deleting the legacy files last.
 * While it runs, a shared boolean flow is true, and isSyncing reports whether the legacy database
 * file is still on disk.
 */
package app.annotations

import android.app.Application
import android.content.Context

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.datastore.core.DataStore

import com.softproduct.mylbw.api.UpgradeException
import com.softproduct.mylbw.api.impl.dto.ReaderLoginProvider
import com.softproduct.mylbw.api.impl.dto.SocialNet
import com.softproduct.mylbw.model.Annotation
import com.softproduct.mylbw.model.AnnotationContent
import com.softproduct.mylbw.model.AnnotationPlace
import com.softproduct.mylbw.model.Category
import com.softproduct.mylbw.model.CategoryToDocument
import com.softproduct.mylbw.model.Document
import com.softproduct.mylbw.model.EmbeddedMedia
import com.softproduct.mylbw.model.EmbeddedMediaToVersion
import com.softproduct.mylbw.model.Group
import com.softproduct.mylbw.model.News
import com.softproduct.mylbw.model.Pak
import com.softproduct.mylbw.model.Version

import de.peltetro.lookup.data.source.local.AppDatabase

import app.legacy.ApiClient
import entity.Category as CategoryRecord
import entity.DocumentCategory
import entity.Document as DocumentRecord
import entity.Media
import entity.MediaRelation
import entity.Item
import entity.PageEntity
import entity.InstallationEntity
import entity.VersionPage
import entity.Version as VersionRecord
import app.model.VersionType
import app.lookup.domain.SyncController
import entity.AnnotationAttachment
import entity.AnnotationEntityRecord
import entity.AnnotationFolderRelation
import entity.Annotation2
import app.annotation.AnnotationStyle
import entity.FolderEntity
import app.annotation.MarkColor as HighlightColor
import app.model.CoverLoadingStatus
import app.model.ExtendedLoadingStatus
import app.model.PageInfo
import app.model.SyncState
import app.model.ApiTokens
import app.settings.GaState
import app.settings.ReaderAccount
import app.settings.ReaderAccountState
import app.storage.TokenStore

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.coroutines.Dispatchers

import java.io.File

import kotlin.math.max

/**
 * Implements SyncController. socialLoginAllowed is read in one place only, when choosing which
 * login name to store for the reader account.
 */
class MigrationRepositoryImpl(
    private val applicationContext: Context,
    private val socialLoginAllowed: Boolean,
    private val database: AppDatabase,
    private val readerAccountStateStore: DataStore<ReaderAccountState>,
    private val apiTokensStore: DataStore<ApiTokens>,
    private val userPreferencesStore: DataStore<GaState>,
    private val json: Json
) : SyncController {
    /**
     * True only while performDataMigration runs. The finally block resets it even when a step
     * throws, so observers never see a flag stuck at true.
     */
    private val loadingState = MutableStateFlow(false)
    /**
     * The only link to the legacy data. Its base directory is set in init, before any service or
     * DAO is read.
     */
    private val client: ApiClient = ApiClient()

    /**
     * Points the client at the app-specific external files directory, the same directory where
     * databaseFilePath and propertiesFilePath look for the legacy files. applicationContext must
     * be an Application instance, otherwise the cast to Application throws ClassCastException.
     */
    init {
        val customDirPath = applicationContext.getExternalFilesDir(null)
        client.setBaseDirectory(customDirPath?.absolutePath)
        TokenStore.init(applicationContext as Application)
    }

    /**
     * The legacy model stores -1 for a category without a remote id, and the new record stores
     * null instead.
     * Such a category is the reader's personal one, stored as the app stores one made there (not
     * a user category), so the library sync keeps it.
     */
    private fun Category.toCategoryRecord(): CategoryRecord {
        return CategoryRecord(
            id = this.id,
            remoteId = if (this.remoteId == -1L) null else this.remoteId,
            orderliness = this.order,
            name = this.name,
            isUserCategory = this.remoteId != -1L
        )
    }

    private fun CategoryToDocument.toCategoryRelationRecord() = DocumentCategory(
        categoryId = this.categoryId,
        documentId = this.documentId
    )

    private fun Document.toDocumentRecord(readRightEndDate: Long?) =
        DocumentRecord(
            id = this.documentId,
            revision = 0,
            shareId = 0,
            orderliness = this.sort,
            isRead = false,
            readRightEndDate = readRightEndDate,
            title = this.title,
            titleShort = this.titleshort,
            keywords = "",
            description = this.description,
            authors = this.authors,
            isbn = this.isbn,
            type = this.documentType.toShort().toDocumentType() ?: VersionType.LBW,
            language = this.language,
            series = this.series,
            publisher = null,
            extension = this.extension,
            archive = this.isArchive,
            archiveName = this.archiveName,
            creationDate = null,
            singleCover = this.isSingleCover,
            coverLoadingStatus = if (this.isCoverDownloaded) CoverLoadingStatus.LOADED else CoverLoadingStatus.NONE
        )

    /**
     * lastPage is the legacy lastSeenPage minus one, clamped at zero. For example, 5 becomes 4,
     * and 0 or 1 both become 0. Only the DOWNLOADED state maps to LoadedStatus; every other legacy
     * state becomes NoneStatus. isOnDesk becomes isFavorite, and fields the legacy version lacks
     * are stored as false, null or an empty language.
     */
    private fun Version.toVersionRecord() =
        VersionRecord(
            id = this.versionId,
            documentId = this.documentId,
            revision = 0,
            own = this.isOwner,
            hasProduct = false,
            trial = false,
            concurrentOnly = this.isConcurrentOnly,
            title = this.title,
            titleShort = this.titleshort,
            subtitle = this.subtitle,
            description = this.description,
            extension = null,
            edition = this.edition,
            editionShort = this.editionShort,
            authors = this.authors,
            isbn = this.isbn,
            shopUrl = null,
            toSale = false,
            pod = false,
            date = null,
            numberOfPages = this.pageCount.toLong(),
            pdfSize = this.size,
            trialPdfSize = this.trialSize,
            printShop = this.isPrintShop,
            publisherName = this.publisherName,
            language = "",
            series = this.series,
            type = this.documentType.toShort().toDocumentType() ?: VersionType.LBW,
            isFavorite = this.isOnDesk,
            coverLoadingStatus = if (this.isCoverDownloaded) CoverLoadingStatus.LOADED else CoverLoadingStatus.NONE,
            loadingStatus = if (this.state == Version.VersionState.DOWNLOADED) ExtendedLoadingStatus.LoadedStatus else ExtendedLoadingStatus.NoneStatus,
            lastPage = max(this.lastSeenPage - 1, 0)
        )

    /**
     * Maps the codes 1 to 7 to a type and returns null for anything else. Both callers replace
     * null with LBW.
     */
    private fun Short.toDocumentType(): VersionType? {
        return when (this) {
            1.toShort() -> VersionType.LBW
            2.toShort() -> VersionType.NEWSPAPER
            3.toShort() -> VersionType.JOURNAL
            4.toShort() -> VersionType.BOOK
            5.toShort() -> VersionType.CATALOG
            6.toShort() -> VersionType.PROSPECT
            7.toShort() -> VersionType.MANUAL
            else -> null
        }
    }

    /**
     * The new record keeps only id, document and a downloaded flag, which becomes LOADED or NONE.
     */
    private fun EmbeddedMedia.toMediaRecord() =
        Media(
            id = this.mediaId,
            documentId = this.documentId,
            status = if (this.isDownloaded) CoverLoadingStatus.LOADED else CoverLoadingStatus.NONE
        )

    private fun EmbeddedMediaToVersion.toMediaRelation() =
        MediaRelation(
            mediaId = this.mediaId,
            versionId = this.versionId
        )

    /**
     * The date is stored as epoch milliseconds, and only the short content becomes the body.
     * isFresh is the inverse of isViewed, so a news item the reader has not viewed stays marked
     * fresh.
     */
    private fun News.toNewsRecord() =
        Item(
            id = this.id,
            date = this.date.time,
            title = this.title,
            body = this.shortContent,
            filterVersion = this.filterVersion,
            filterCategory = this.filterCategory,
            isFresh = !this.isViewed
        )

    /**
     * The legacy login is stored as the installation code, and the other flags and the error are
     * copied unchanged.
     */
    private fun Pak.toPakRecord() =
        InstallationEntity(
            code = this.login,
            password = this.password,
            isActivated = this.isActivated,
            isValid = this.isValid,
            isBlocked = this.isBlocked,
            isReader = this.isReader,
            error = this.error
        )

    /**
     * An unknown annotation type falls back to MARKED, while an unknown color becomes null rather
     * than a default. createdDate reuses updateTime because the legacy annotation supplies only
     * one timestamp. For syncState the first matching flag wins, in this order: new, needUpdate or
     * forceSync give New, then modified, then deleted, else UpToDate. For example, an annotation
     * flagged both modified and deleted becomes Modified.
     */
    private fun Annotation.toAnnotationRecord() =
        Annotation2(
            uuid = this.uuid,
            versionId = this.versionId,
            page = this.page,
            annotationType = when (this.type) {
                Annotation.AnnotationType.Mark -> AnnotationStyle.MARKED
                Annotation.AnnotationType.Crossed -> AnnotationStyle.STRIKETHROUGH
                Annotation.AnnotationType.Underline -> AnnotationStyle.UNDERLINE
                Annotation.AnnotationType.AnnotTypeBookmark -> AnnotationStyle.BOOKMARK
                Annotation.AnnotationType.GRAPHICAL -> AnnotationStyle.GRAPHIC
                else -> AnnotationStyle.MARKED
            },
            annotationColor = when (this.color) {
                // Legacy red is stored as PINK. This when has no branch that produces any other
                // color for red.
                Annotation.AnnotationColor.Yellow -> HighlightColor.YELLOW
                Annotation.AnnotationColor.Green -> HighlightColor.GREEN
                Annotation.AnnotationColor.Red -> HighlightColor.PINK
                Annotation.AnnotationColor.Blue -> HighlightColor.BLUE
                else -> null
            },
            displayOrder = 0,
            createdDate = this.updateTime.time,
            updateTime = this.updateTime.time,
            syncState = if (this.isNew || this.isNeedUpdate || this.isForceSync) SyncState.New else if (this.isModified) SyncState.Modified else if (this.isDeleted) SyncState.Deleted else SyncState.UpToDate
        )

    /**
     * Uses the same first-match syncState order as annotations, except that a place has no
     * forceSync flag.
     */
    private fun AnnotationPlace.toPlaceRecord(): AnnotationEntityRecord {
        return AnnotationEntityRecord(
            uuid = this.uuid,
            annotationUuid = this.annotationUuid,
            versionId = this.versionId,
            updateTime = this.updateTime.time,
            syncState = if (this.isNew || this.isNeedUpdate) SyncState.New else if (this.isModified) SyncState.Modified else if (this.isDeleted) SyncState.Deleted else SyncState.UpToDate,
            startPage = this.startPage,
            endPage = this.endPage,
            startWord = this.startWord,
            endWord = this.endWord,
            annotatedText = this.annotatedText
        )
    }

    /**
     * The legacy isShared flag becomes isShare, and syncState follows the same first-match order
     * as places.
     */
    private fun Group.toGroupRecord(): FolderEntity {
        return FolderEntity(
            uuid = this.uuid,
            name = this.name,
            isMaster = this.isMaster,
            isShare = this.isShared,
            shareName = this.shareName,
            version = this.version,
            syncState = if (this.isNew || this.isNeedUpdate) SyncState.New else if (this.isModified) SyncState.Modified else if (this.isDeleted) SyncState.Deleted else SyncState.UpToDate
        )
    }

    /**
     * Sound becomes Audio and URL becomes Link, while the other supported types keep their names.
     * Both createdDate and updateTime take the legacy update time. migrateAnnotations drops the
     * null results through mapNotNull.
     */
    private fun AnnotationContent.toContentRecord(): AnnotationAttachment? {
        val type =
            when (this.type) {
                AnnotationContent.ContentType.Text -> AnnotationAttachment.ContentType.Text
                AnnotationContent.ContentType.Image -> AnnotationAttachment.ContentType.Image
                AnnotationContent.ContentType.Sound -> AnnotationAttachment.ContentType.Audio
                AnnotationContent.ContentType.URL -> AnnotationAttachment.ContentType.Link
                AnnotationContent.ContentType.PDF -> AnnotationAttachment.ContentType.PDF
                AnnotationContent.ContentType.GaDrawing -> AnnotationAttachment.ContentType.GaDrawing
                AnnotationContent.ContentType.GaText -> AnnotationAttachment.ContentType.GaText
                else -> null
            }
        val updateTime = this.updateTime.time
        // Content of an unsupported type is skipped.
        type ?: return null
        return AnnotationAttachment(
            uuid = this.uuid,
            type = type,
            annotationUuid = this.annotationUuid,
            note = this.note,
            createdDate = updateTime,
            updateTime = updateTime,
            syncState = if (this.isNew || this.isNeedUpdate) SyncState.New else if (this.isModified) SyncState.Modified else if (this.isDeleted) SyncState.Deleted else SyncState.UpToDate
        )
    }

    /**
     * Writes documents, versions, pages with their version positions, media with their relations,
     * and categories with their document links. Each entity kind is written before the relation
     * rows that reference it.
     */
    private suspend fun migrateLibrary() {
        val libraryResponse = client.documentService.documents
        // Keys the read-right notifications by document id. If two notifications share an id,
        // associateBy keeps the later one.
        val rightNotifications = client.documentService.readRightNotifications.associateBy { it.documentId }
        // When the document list is null, no documents are inserted, but the later steps still
        // run.
        libraryResponse?.let { documents ->
            database.documentsDao()
                .insertDocuments(*documents.map {
                    val readRightEndDate = rightNotifications[it.documentId]?.readRightEndDate
                    it.toDocumentRecord(readRightEndDate?.time)
                }.toTypedArray())
        }
        // Versions are written with updateVersions, not an insert call like the other record
        // kinds.
        val versionResponse = client.documentService.versions
        database.versionsDao()
            .updateVersions(*versionResponse.map { it.toVersionRecord() }.toTypedArray())
        val versionPages = client.factory.pageDAO.findAll()
        val pageRelations = client.factory.pagePositionDAO.findAll()
        database.pagesDao()
            .upsertPagesAndRelations(
                pages = versionPages.map {
                    PageEntity(
                        id = it.pageId,
                        documentId = it.documentId,
                        status = if (it.isDownloaded) CoverLoadingStatus.LOADED else CoverLoadingStatus.NONE
                    )
                },
                relations = pageRelations.map {
                    VersionPage(
                        pageId = it.pageId,
                        versionId = it.versionId,
                        number = it.position,
                        info = json.decodeFromString<PageInfo>(it.info)
                    )
                }
            )
        val mediaItems = client.factory.embeddedMediaDAO.findAll().map { it.toMediaRecord() }
        database.mediaDao().insertMedia(media = mediaItems)
        val mediaRelations = client.factory.embeddedMediaDAO.findMediaToVersions().map { it.toMediaRelation() }
        database.mediaDao().insertMediaRelations(relations = mediaRelations)
        // The ids returned by insertCategoriesReturningIds are not used. The relations inserted
        // next carry the legacy category ids.
        val categoryRecordsIds = client.factory.categoryDAO.findAll().map { it.toCategoryRecord() }.toTypedArray()
        database.categoriesDao().insertCategoriesReturningIds(*categoryRecordsIds)
        val categoryRelations = client.factory.categoryDAO.findCategoryToDocuments().map { it.toCategoryRelationRecord() }.toTypedArray()
        database.categoriesDao().insertDocumentCategories(*categoryRelations)
    }

    private suspend fun migrateNews() {
        val newsArray = client.factory.newsDAO.findAll().map { it.toNewsRecord() }.toTypedArray()
        database.itemsDao().insertItems(*newsArray)
    }

    /**
     * Copies installations, then the reader account, then the API token. The account store is
     * rewritten only when a reader login exists, and its previous value is discarded rather than
     * merged.
     */
    private suspend fun migratePaksAndAccountState() {
        val paksArray = client.pakService.pakList.map { it.toPakRecord() }.toTypedArray()
        database.installationsDao().insertInstallations(*paksArray)
        val readerLogin = client.accountService.readerLogin
        val login = client.accountService.loginProvider
        val isAnonymous = client.accountService.isAnonymous
        // A signed-in account without a reported error gets this fixed error key, while an
        // anonymous account gets null. Any error the legacy service reports takes precedence.
        val missingReaderError = if (isAnonymous) null else "reader.is.missing.in.installation"
        val readerError = client.accountService.readerError ?: missingReaderError
        val socialNetworkUserName = TokenStore.getSocialNetworkUserName()
        readerLogin?.let { id ->
            readerAccountStateStore.updateData {
                // The social network user name is used only when it is non-empty and either the
                // provider type is not NONE or social login is allowed. Otherwise the reader login
                // id is used. For example, with type NONE and socialLoginAllowed false, the id is
                // always stored.
                val finalLogin =
                    if (login.type != SocialNet.NONE || socialLoginAllowed) {
                        if (socialNetworkUserName.isNotEmpty())
                            socialNetworkUserName
                        else
                            id
                    } else id
                ReaderAccountState(
                    account = ReaderAccount(
                        readerLogin = id,
                        login = finalLogin,
                        providerId = login.resolveProviderKey(),
                        isAnonymous = isAnonymous,
                        readerError = readerError
                    )
                )
            }
        }
        // The token is copied before TokenStore is cleared. If updateData throws, the clear step
        // is skipped and the token stays in TokenStore.
        TokenStore.getApiToken()?.let { token ->
            apiTokensStore.updateData {
                it.withToken(token)
            }
            TokenStore.clear()
        }
    }

    /**
     * Writes annotations, places, attachments, folders and folder memberships in that order, then
     * saves the legacy default group uuid. copy keeps every other preference field unchanged.
     */
    private suspend fun migrateAnnotations() {
        val annotations = client.factory.annotationDAO.findAll().map { it.toAnnotationRecord() }.toTypedArray()
        database.annotationsDao().insertAnnotations(annotations = *annotations)
        val places = client.factory.annotationPlaceDAO.findAll().map { it.toPlaceRecord() }.toTypedArray()
        database.annotationsDao().insertPlaces(places = *places)
        val contentItems = client.factory.annotationContentDAO.findAll().mapNotNull { it.toContentRecord() }.toTypedArray()
        database.annotationsDao().insertAttachments(attachments = *contentItems)
        val groups = client.factory.groupDAO.findAll().map { it.toGroupRecord() }.toTypedArray()
        database.annotationsDao().insertFolders(folders = *groups)
        val underGroups = client.factory.annotationDAO.findAnnotationToGroups().map { AnnotationFolderRelation(
            annotationUuid = it.annotationUuid,
            folderUuid = it.groupUuid
        ) }.toTypedArray()
        database.annotationsDao().insertFolderRelations(relations = *underGroups)
        userPreferencesStore.updateData {
            it.copy(defaultGroupUuid = client.factory.annotationDAO.defaultGroupUuid)
        }
    }

    /**
     * A non-empty stored locale string is passed as language tags to AppCompatDelegate. An empty
     * string leaves the application locale as it is.
     */
    private fun applyLocale() {
        TokenStore.getLocale().takeIf { it.isNotEmpty()}?.also {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(it))
        }
    }

    /**
     * The legacy database file. While it exists, isSyncing returns true.
     */
    private fun databaseFilePath() =
        File(applicationContext.getExternalFilesDir(null), "db.mv.db")

    private fun propertiesFilePath() =
        File(applicationContext.getExternalFilesDir(null), "/application.properties")

    /**
     * The boolean results of delete are ignored, so a missing file or a failed delete does not
     * stop the migration.
     */
    private fun deleteLegacyFiles() {
        databaseFilePath().delete()
        propertiesFilePath().delete()
    }

    // The social network's remote id if known, otherwise the provider id.
    private fun ReaderLoginProvider?.resolveProviderKey(): Long? = (this?.type?.remoteId ?: this?.providerId)?.toLongOrNull()

    /**
     * Steps run in sequence on the Dispatchers.IO dispatcher. Any exception other than
     * UpgradeException propagates to the caller.
     */
    override suspend fun performDataMigration() {
        // All steps run on the IO dispatcher, and the flag is set before any legacy data is read.
        withContext(Dispatchers.IO) {
            loadingState.value = true
            try {
                // Upgrade the legacy storage before reading from it.
                try {
                    // An UpgradeException is only printed, and the migration goes on reading the
                    // legacy storage in whatever state the upgrade left it.
                    client.upgrade()
                } catch (exception: UpgradeException) {
                    // Nothing to do but log.
                    exception.printStackTrace()
                }
                // The order matters because deleteLegacyFiles comes last. A failure in any earlier
                // step leaves the legacy database file in place, so isSyncing keeps returning true
                // and the migration can be run again.
                migrateLibrary()
                migratePaksAndAccountState()
                migrateAnnotations()
                migrateNews()
                applyLocale()
                deleteLegacyFiles()
            } finally {
                // Runs on success and on failure, which keeps observeSyncing accurate in both
                // cases.
                loadingState.value = false
            }
        }
    }

    /**
     * Checks only for the legacy database file and not loadingState. It stays true from before the
     * migration starts until deleteLegacyFiles removes the file.
     */
    override fun isSyncing() = databaseFilePath().exists()
    /**
     * Returns the same flow that performDataMigration toggles, so observers see each change of the
     * flag.
     */
    override fun observeSyncing() = loadingState
}
