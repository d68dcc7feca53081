/*
 * Holds the app's single Room database for search locations, built lazily on first request and
 * reused after that. Callers get it through the companion's getDatabase, then reach the rows via
 * getSearchLocationDao, and clearInstance drops the cached reference so a later call builds a new
 * one. The builder registers an empty version-change migration and falls back to recreating the
 * tables, dropping stored rows, when no migration path applies.
 */
package product.clicklabs.jugnoo.room.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import product.clicklabs.jugnoo.room.dao.SearchLocationDao
import product.clicklabs.jugnoo.room.model.SearchLocation

@Database(
    entities = [SearchLocation::class],
    version = 1,
    exportSchema = false
)
abstract class SearchLocationDB : RoomDatabase() {
    abstract fun getSearchLocationDao(): SearchLocationDao

    companion object {
        private val callback: RoomDatabase.Callback = object : Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
            }
        }

        /**
         * Volatile so that a write made by one thread is seen by other threads checking it outside
         * the lock in getDatabase.
         */
        @Volatile
        private var INSTANCE: SearchLocationDB? = null

        fun getDatabase(context: Context): SearchLocationDB? {
            if (INSTANCE == null) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each building a database.
                synchronized(SearchLocationDB::class.java) {
                    if (INSTANCE == null) {
                        // applicationContext keeps the long-lived instance from holding on to an
                        // Activity.
                        INSTANCE = Room.databaseBuilder(
                            context.applicationContext,
                            SearchLocationDB::class.java,
                            "search_location.db"
                        )
                            .addMigrations(migration_1_2)
                            .fallbackToDestructiveMigration()
                            .addCallback(callback)
                            .build()
                    }
                }
            }
            return INSTANCE
        }

        val migration_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // No schema changes between versions 1 and 2
            }
        }

        fun clearInstance() {
            INSTANCE = null;
        }

    }
}
