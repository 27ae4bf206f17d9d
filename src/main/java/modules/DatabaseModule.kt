/*
 * Builds the Room database once per process and seeds it on first creation without blocking Room's
 * creation callback.
 */
package modules

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import cache.FileCache
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import de.peltetro.lookup.data.source.local.AppDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Builds the Room database. When the database file is first created, [FileCache] stores the
 * default rows in the application scope.
 */
@Module
@InstallIn(SingletonComponent::class)
class DatabaseModule {

    @Provides
    @Singleton
    fun provideAppDatabase(
        @ApplicationContext context: Context,
        fileCache: FileCache,
        scope: CoroutineScope,
    ): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, DATABASE_NAME)
            .addCallback(object : RoomDatabase.Callback() {
                override fun onCreate(db: SupportSQLiteDatabase) {
                    // launch returns at once, so onCreate ends before the default rows are stored.
                    // Because the scope has a supervisor job, a failure here does not cancel other
                    // application work.
                    scope.launch { fileCache.onDatabaseCreated() }
                }
            })
            .build()

    private companion object {
        // Renaming the file makes Room create a new, empty database, which runs onCreate and the
        // seeding again.
        const val DATABASE_NAME = "lookup.db"
    }
}
