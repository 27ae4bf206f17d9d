/*
 * Checks the category repository over an in-memory database and a user preferences store in a temp
 * folder. personal() reads the current personal list through the repository, while a plain DAO
 * inserts the categories and links the repository does not create.
 */
package app.annotations

import android.app.Application
import api.ApiError
import app.model.Category2
import entity.Category
import entity.DocumentCategory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import result.Result

/**
 * Personal category names are unique among the personal categories, and a deleted category
 * leaves its documents, its other categories and the library filter.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EntryRepositoryImplTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val db = RoomRepositoryFixtures.database()
    /**
     * Lazy, so the store is built after the rule has made the folder.
     */
    private val preferences by lazy {
        UserPreferencesRepositoryImpl(RoomRepositoryFixtures.Stores(folder.root).userPreferences)
    }
    private val repository by lazy { EntryRepositoryImpl(db, preferences) }
    /**
     * The failure returned for any taken name.
     */
    private val taken = Result.Failure(ApiError.ErrorCode("category.already.exists"))

    @After
    fun tearDown() = db.close()

    private suspend fun personal(): List<Category2> = repository.observeEntries().first()

    @Test
    fun aTakenNameIsRefusedOnCreateAndRename() = runBlocking {
        assertEquals(Result.Success(Unit), repository.fetchByName("Arbeit"))
        assertEquals(Result.Success(Unit), repository.fetchByName("Brand"))
        assertEquals(taken, repository.fetchByName("Arbeit"))
        val (arbeit, brand) = personal()
        // Renaming Brand to Arbeit is refused and changes nothing.
        assertEquals(taken, repository.updateName(brand, "Arbeit"))
        // Renaming a category to its own name is allowed, since only another category's name
        // counts as taken.
        assertEquals(Result.Success(Unit), repository.updateName(arbeit, "Arbeit"))
        assertEquals(listOf("Arbeit", "Brand"), personal().map { it.name })
    }

    @Test
    fun deletingACategoryTakesItOutOfItsDocumentsAndTheLibraryFilter() = runBlocking {
        val dao = db.categoriesDao()
        // A category with a remote id, which personal() does not list, as the check below shows.
        dao.insertCategories(Category(id = 50, remoteId = 5, orderliness = 1, name = "Server", isUserCategory = true))
        repository.fetchByName("Arbeit")
        repository.fetchByName("Brand")
        val (arbeit, brand) = personal()
        // Files document 1 under Arbeit and Brand.
        repository.replaceIds(1, listOf(arbeit.id.value, brand.id.value))
        dao.insertDocumentCategories(DocumentCategory(50, 1))
        val state = preferences.observeStatus().first().libraryState
        // The library filter holds the server category and Arbeit.
        preferences.syncLinks(state.copy(categories = listOf(50, arbeit.id.value)))

        repository.deleteEntry(arbeit)

        assertEquals(listOf("Brand"), personal().map { it.name })
        // Document 1 keeps the server category and Brand.
        assertEquals(setOf(50L, brand.id.value), repository.observeIdsForItem(1).first().toSet())
        // Only Arbeit leaves the filter.
        assertEquals(listOf(50L), preferences.observeStatus().first().libraryState.categories)
    }
}
