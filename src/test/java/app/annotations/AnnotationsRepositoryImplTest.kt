/*
 * Builds the annotations repository over an in-memory database and DataStores in a temp folder,
 * with a server API that fails the test if called. Filing and deletion are checked both through
 * the repository and through the DAO beneath it.
 */
package app.annotations

import android.app.Application
import app.model.AnnotationType
import app.model.SyncState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Markings of a version are filed in folders (a new one in the default folder), read back per page
 * with their folders; removing a folder or a marking leaves no relation behind.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnnotationsRepositoryImplTest {

    @get:Rule
    val folder = TemporaryFolder()

    /**
     * A new database for each test, since JUnit makes a new instance for every test method.
     */
    private val db = RoomRepositoryFixtures.database()
    /**
     * Reads and sets rows the repository does not expose, such as sync states and folder
     * relations.
     */
    private val dao = db.annotationsDao()

    @After
    fun tearDown() = db.close()

    /**
     * The account repository runs in the caller's scope, which here is the test's runBlocking.
     */
    private fun CoroutineScope.repository(): AnnotationsRepositoryImpl {
        val stores = RoomRepositoryFixtures.Stores(folder.root)
        return AnnotationsRepositoryImpl(
            db, stores.userPreferences, stores.annotationsState, RoomRepositoryFixtures.unusedApi(),
            RoomRepositoryFixtures.accountRepository(db, stores, this), RoomRepositoryFixtures.context,
        )
    }

    @Test
    fun aMarkingIsFiledInFoldersAndReadBackPerPage() = runBlocking {
        val repository = repository()
        repository.removeEntry("Work")
        repository.removeEntry("Home")
        // The two calls above leave the folders Work, then Home, in call order.
        val (work, home) = repository.observeCategories().first()
        assertEquals(listOf("Work", "Home"), listOf(work.name, home.name))
        // Makes work the default folder, so the next marking is filed there alone.
        repository.deleteCategory(work)

        // The marking is found on pages 2 and 3 below, but not on page 4 or in another version.
        val marking = repository.addItem(VERSION, 2, 3, 5, 9, AnnotationType.Highlight.Green, "marked text")
        assertEquals(listOf(work), marking.folders)

        repository.assignTags(marking, listOf(home.id, work.id))
        // single() fails unless exactly one marking is on page 3.
        val onPage3 = repository.observeItems(VERSION, 3).first().single()
        assertEquals(AnnotationType.Highlight.Green, onPage3.type)
        assertEquals("marked text", onPage3.place.text)
        assertEquals(setOf(work, home), onPage3.folders.toSet())
        assertTrue(repository.observeItems(VERSION, 4).first().isEmpty())
        assertTrue(repository.observeItems(VERSION + 1, 2).first().isEmpty())

        // Assigning replaces the folder set rather than adding to it.
        repository.assignTags(marking, listOf(home.id))
        assertEquals(listOf(home), repository.observeItems(VERSION, 2).first().single().folders)
    }

    @Test
    fun removingAFolderOrAMarkingLeavesNoRelationBehind() = runBlocking {
        val repository = repository()
        repository.removeEntry("Work")
        repository.removeEntry("Home")
        val (work, home) = repository.observeCategories().first()
        repository.deleteCategory(work)
        val fresh = repository.addItem(VERSION, 1, 1, 0, 3, AnnotationType.Underline, "fresh")
        val synced = repository.addItem(VERSION, 1, 1, 4, 8, AnnotationType.Strikethrough, "synced")
        repository.assignTags(fresh, listOf(work.id, home.id))
        // Marks work and synced as synced directly in the DAO, so removing them takes the Deleted
        // path.
        dao.setFoldersSyncState(listOf(work.id), SyncState.UpToDate)
        dao.setAnnotationsSyncState(listOf(synced.uuid), SyncState.UpToDate)

        // A synced folder is kept as Deleted for the next sync; its relations and the default go.
        repository.removeFile(work)
        // Only home stays in view, although work's row remains.
        assertEquals(listOf(home), repository.observeCategories().first())
        assertEquals(SyncState.Deleted, dao.getFolder(work.id)?.syncState)
        assertNull(repository.observeStatus().first())
        // Only fresh's link to home is left.
        assertEquals(listOf(fresh.uuid to home.id), dao.observeFolderRelations().first().map { it.annotationUuid to it.folderUuid })

        // A marking never synced goes with its place; a synced one is kept as Deleted, out of view.
        repository.deleteItem(fresh)
        repository.deleteItem(synced)
        assertTrue(repository.observeItems(VERSION, 1).first().isEmpty())
        assertTrue(dao.observeFolderRelations().first().isEmpty())
        assertNull(dao.getAnnotation(fresh.uuid))
        assertNull(dao.getPlaceForAnnotation(fresh.uuid))
        assertEquals(SyncState.Deleted, dao.getAnnotation(synced.uuid)?.syncState)
    }

    private companion object {
        /**
         * VERSION + 1, which is 41, is a version with no markings.
         */
        const val VERSION = 40L
    }
}
