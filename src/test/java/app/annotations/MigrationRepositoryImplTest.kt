/*
 * Writes an old client's files into the external files dir, runs the migration built by
 * DomainModule, and reads the result back through the DAOs and DataStores. The second test adds a
 * server graph and runs its library sync, to check that what the migration left survives it.
 */
package app.annotations

import android.app.Application
import app.annotation.AnnotationStyle
import app.annotation.MarkColor
import app.model.CoverLoadingStatus
import app.model.ExtendedLoadingStatus
import app.model.SyncState
import app.model.VersionType
import app.settings.ReaderAccount
import entity.AnnotationAttachment
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import modules.DataModule
import modules.DomainModule
import modules.ServerGraph
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import result.Result

/**
 * An old client's database and properties in the external files dir are copied into Room
 * and the DataStores once, and the old files are gone afterwards; a personal category with its
 * document and a version's last page outlast the first library sync against the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MigrationRepositoryImplTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * One in-memory database per test instance; the second test uses the graph's own database
     * instead.
     */
    private val db = RoomRepositoryFixtures.database()

    @After
    fun tearDown() = db.close()

    @Test
    fun oldClientDataLandsInRoomAndDataStoresAndOldFilesAreDeleted() = runBlocking {
        // The migration reads the old files from here; !! fails the test if the dir is missing.
        val dir = RoomRepositoryFixtures.context.getExternalFilesDir(null)!!
        // The old database as JSON, with one row of each kind linked by ids: document 11, version
        // 21, page 41, category 31, and annotation a1 with place p1, note c1 and group g1.
        val legacyDb = File(dir, "db.mv.db").apply {
            writeText(
                """
                {"formatVersion": 1,
                 "documents": [{"documentId": 11, "sort": 2, "title": "Handbook", "documentType": 4, "isCoverDownloaded": true}],
                 "versions": [{"versionId": 21, "documentId": 11, "isOwner": true, "title": "Handbook 2024",
                   "titleshort": "HB", "editionShort": "24", "pageCount": 3, "publisherName": "Pub", "documentType": 4,
                   "isOnDesk": true, "state": "DOWNLOADED", "lastSeenPage": 5}],
                 "pages": [{"pageId": 41, "documentId": 11, "isDownloaded": true}],
                 "pagePositions": [{"pageId": 41, "versionId": 21, "position": 1,
                   "info": "{\"id\": 41, \"size\": {\"width\": 595.0, \"height\": 842.0}}"}],
                 "categories": [{"id": 31, "remoteId": -1, "order": 1, "name": "Mine"}],
                 "categoryToDocuments": [{"categoryId": 31, "documentId": 11}],
                 "news": [{"id": 51, "date": 1700000000000, "title": "New edition", "shortContent": "Out now"}],
                 "paks": [{"login": "PAK-1", "password": "secret", "isActivated": true, "isValid": true, "isReader": true}],
                 "annotations": [{"uuid": "a1", "versionId": 21, "page": 2, "type": "Underline", "color": "Red",
                   "updateTime": 1700000001000, "isModified": true}],
                 "annotationPlaces": [{"uuid": "p1", "annotationUuid": "a1", "versionId": 21, "updateTime": 1700000001000,
                   "startPage": 2, "endPage": 2, "startWord": 3, "endWord": 7, "annotatedText": "some words"}],
                 "annotationContents": [{"uuid": "c1", "annotationUuid": "a1", "type": "Text", "note": "My note",
                   "updateTime": 1700000002000, "isNew": true}],
                 "groups": [{"uuid": "g1", "name": "Work", "isMaster": true, "version": 3}],
                 "annotationToGroups": [{"annotationUuid": "a1", "groupUuid": "g1"}],
                 "defaultGroupUuid": "g1"}
                """.trimIndent()
            )
        }
        // Old account properties as key=value lines.
        val properties = File(dir, "application.properties").apply {
            writeText("readerLogin=reader-7\nanonymous=false\nsocialNetworkUserName=Jane\napiToken=tok-1\nlocale=de-CH\n")
        }
        val stores = RoomRepositoryFixtures.Stores(folder.root)
        // The migration is built by the same provider the DI uses, over the test's database and
        // stores.
        val migration = DomainModule().provideSyncController(
            RoomRepositoryFixtures.context, db, stores.readerAccount, stores.apiTokens, stores.userPreferences,
            DataModule().provideJson(),
        )
        // A pending migration counts as syncing.
        assertTrue(migration.isSyncing())

        migration.performDataMigration()

        val document = db.documentsDao().observeFolder(11).first()!!
        assertEquals("Handbook", document.document.title)
        assertEquals(VersionType.BOOK, document.document.type)
        // isCoverDownloaded becomes LOADED.
        assertEquals(CoverLoadingStatus.LOADED, document.document.coverLoadingStatus)
        assertEquals(listOf(31L), document.categories.map { it.id })
        // The old remote id -1 becomes a null remote id.
        assertEquals(null, document.categories.single().remoteId)
        val version = db.versionsDao().getVersionState(21)!!
        assertEquals(11L, version.version.documentId)
        assertEquals(ExtendedLoadingStatus.LoadedStatus, version.version.loadingStatus)
        // lastSeenPage 5 becomes lastPage 4, one lower.
        assertEquals(4, version.version.lastPage)
        // isOnDesk becomes isFavorite.
        assertTrue(version.version.isFavorite)
        // The page position becomes the page number.
        assertEquals(listOf(41L to 1), version.pages.map { it.pageId to it.number })
        // The info string is parsed as JSON, and its height of 842 is kept.
        assertEquals(842f, version.pages.single().info.size.height)

        // The pak is found by its login.
        val pak = db.installationsDao().getInstallationByKey("PAK-1").first()!!
        assertEquals("secret", pak.password)
        assertTrue(pak.isActivated && pak.isValid && pak.isReader)

        // single() fails unless exactly one annotation was copied.
        val annotation = db.annotationsDao().getAllAnnotations().single()
        assertEquals("a1", annotation.uuid)
        assertEquals(AnnotationStyle.UNDERLINE, annotation.annotationType)
        // The old color Red is stored as PINK.
        assertEquals(MarkColor.PINK, annotation.annotationColor)
        // isModified becomes Modified.
        assertEquals(SyncState.Modified, annotation.syncState)
        // Places keep their uuid and text.
        assertEquals(listOf("p1" to "some words"), db.annotationsDao().getAllPlaces().map { it.uuid to it.annotatedText })
        val note = db.annotationsDao().getAllAttachments().single()
        assertEquals(AnnotationAttachment.ContentType.Text, note.type)
        assertEquals("My note", note.note)
        // isNew on the note becomes New.
        assertEquals(SyncState.New, note.syncState)
        assertEquals(listOf("g1"), db.annotationsDao().getFoldersForAnnotation("a1").map { it.uuid })
        // The default group moves to the user preferences store.
        assertEquals("g1", stores.userPreferences.data.first().defaultGroupUuid)

        // The news date, in milliseconds, is kept, and shortContent becomes body.
        val news = db.itemsDao().getItem(51)!!
        assertEquals(1700000000000L, news.date)
        assertEquals("Out now", news.body)
        // The old row has no such flag, yet the item comes out fresh.
        assertTrue(news.isFresh)

        // socialNetworkUserName becomes login, readerLogin and anonymous carry over, and the
        // account gets a reader error.
        assertEquals(
            ReaderAccount(
                readerLogin = "reader-7", login = "Jane", providerId = null, isAnonymous = false,
                readerError = "reader.is.missing.in.installation",
            ),
            stores.readerAccount.data.first().account,
        )
        // apiToken becomes the registration token.
        assertEquals("tok-1", stores.apiTokens.data.first().registrationToken)

        // Both old files are deleted once copied, and syncing ends.
        assertFalse(legacyDb.exists())
        assertFalse(properties.exists())
        assertFalse(migration.isSyncing())
        assertFalse(migration.observeSyncing().first())
    }

    @Test
    fun aPersonalCategoryAndTheLastPageOutlastTheLibrarySync() = runBlocking {
        // use closes the graph at the end; the old file goes into the graph's own external files
        // dir.
        ServerGraph(folder.newFolder()).use { graph ->
            File(graph.context.getExternalFilesDir(null), "db.mv.db").writeText(
                """
                {"documents": [{"documentId": 1, "title": "Arbeitsschutz kompakt"}],
                 "versions": [{"versionId": 12, "documentId": 1, "lastSeenPage": 3}],
                 "categories": [{"id": 5, "name": "Meine Ablage"}],
                 "categoryToDocuments": [{"categoryId": 5, "documentId": 1}]}
                """.trimIndent()
            )
            // Stores in a folder separate from the graph's.
            val stores = RoomRepositoryFixtures.Stores(folder.newFolder())
            DomainModule().provideSyncController(
                graph.context, graph.database, stores.readerAccount, stores.apiTokens, stores.userPreferences, graph.json,
            ).performDataMigration()

            // The library sync against the graph's server must succeed.
            assertEquals(Result.Success(Unit), graph.documentsRepository.syncAll())

            // The personal category from the old file is still the only local one.
            val category = graph.database.categoriesDao().observeLocalCategories().first().single()
            assertEquals("Meine Ablage", category.name)
            assertEquals(listOf(1L), graph.database.categoriesDao().observeCategoryDocuments(category.id).first().map { it.document.id })
            // lastSeenPage 3 came in as 2, and the sync left it unchanged.
            assertEquals(2, graph.database.versionsDao().getVersionState(12)!!.version.lastPage)
        }
    }
}
