package cache

import dagger.Lazy
import de.peltetro.lookup.data.source.local.AppDatabase
import javax.inject.Inject

/**
 * Fills a newly created database file with its default rows: the reader's "personal" annotation
 * folder. It reaches the database through [database], since it is made before the database it
 * serves.
 */
class FileCache @Inject constructor(
    private val database: Lazy<AppDatabase>,
) {
    suspend fun onDatabaseCreated() {
        database.get().annotationsDao().insertPersonalFolder()
    }
}
