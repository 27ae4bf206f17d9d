/*
 * Checks the search history kept by SearchRepositoryImpl on a database from
 * RoomRepositoryFixtures. The test seeds twenty history rows through relationsDao, runs two
 * searches and one saveRecentSearch, and reads the history back through observeRecentSearches
 * after each step. The DocumentFilesRepositoryImpl it builds serves as the page data and also
 * feeds the fixtures' documents repository, so both read and write the same database and stores.
 */
package app.annotations

import android.app.Application
import app.settings.SearchMode
import app.settings.SearchScope
import entity.SearchHistoryEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Every search keeps its query once in the history: a repeated query gets a new time, a new one
 * is added and the history cut to its 20 newest entries.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchRepositoryImplTest {

    /**
     * Gives each test its own directory for the stores, removed after the test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Made anew for each test instance; tearDown closes it after the test.
     */
    private val db = RoomRepositoryFixtures.database()

    @After
    fun tearDown() = db.close()

    @Test
    fun aQueryIsKeptOnceMovedWhenRepeatedAndTheOldestTrimmed() = runBlocking {
        val stores = RoomRepositoryFixtures.Stores(folder.root)
        // Receives `this`, the runBlocking scope, so runBlocking waits for any work launched in
        // that scope before the test returns.
        val pageData = DocumentFilesRepositoryImpl(
            RoomRepositoryFixtures.context, RoomRepositoryFixtures.unusedApi(), db, Json, stores.tokenStore, this,
        )
        val repository = SearchRepositoryImpl(
            RoomRepositoryFixtures.context, RoomRepositoryFixtures.documentsRepository(db, pageData, stores), pageData,
            db.relationsDao(), db.versionsDao(), RoomRepositoryFixtures.unusedApi(),
        )
        (1..20).forEach { db.relationsDao().insertRelations(SearchHistoryEntity(query = "q$it", timestamp = it.toLong())) }

        // With timestamps 1 to 20, q1 is the oldest entry; its id is kept to show that repeating
        // the query updates this row instead of adding one.
        val q1 = repository.observeRecentSearches().first().single { it.query == "q1" }

        // A document search without ids fails at once, after its query went into the history.
        repository.search("q1", SearchMode.SMART, SearchScope.DOCUMENT, null, null)
        // After repeating "q1" the count stays at 20 and the row keeps its id, with a timestamp
        // above 20, the largest seeded value, so it is now the newest.
        var recent = repository.observeRecentSearches().first()
        assertEquals(20, recent.size)
        val moved = recent.single { it.query == "q1" }
        assertEquals(q1.id, moved.id)
        assertTrue(moved.timestamp > 20)

        // A query not yet in the history makes 21 entries. Trimming to 20 drops the oldest, which
        // is now q2 (timestamp 2), because q1 has been moved.
        repository.search("new", SearchMode.CHARACTER, SearchScope.DOCUMENT, null, null)
        recent = repository.observeRecentSearches().first()
        // Both lists are sorted, so the check covers which queries remain and not their order.
        assertEquals((listOf("q1", "new") + (3..20).map { "q$it" }).sorted(), recent.map { it.query }.sorted())

        // Passing an entry that is already in the history takes it out: the count falls from 20 to
        // 19.
        repository.saveRecentSearch(recent.single { it.query == "new" })
        assertEquals(19, repository.observeRecentSearches().first().size)
    }
}
