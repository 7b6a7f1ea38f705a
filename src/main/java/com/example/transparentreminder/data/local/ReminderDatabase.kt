/*
 * Defines the Room database that holds reminders and history entries at schema version 3, and
 * hands out one shared instance. getDatabase builds it on the first call, locking on the
 * companion, and uses the application context so no shorter-lived context is kept. Two migrations
 * move older files forward: 1→2 creates history_entries with a unique text index, and 2→3 adds the
 * carousel columns and moves uniqueness to dedupeKey.
 */
package com.example.transparentreminder.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [ReminderEntity::class, HistoryEntryEntity::class],
    version = 3,
    exportSchema = false
)
abstract class ReminderDatabase : RoomDatabase() {
    abstract fun reminderDao(): ReminderDao
    abstract fun historyEntryDao(): HistoryEntryDao

    companion object {
        /**
         * Volatile, so an instance built by one thread is visible to other threads before they
         * reach the lock.
         */
        @Volatile
        private var INSTANCE: ReminderDatabase? = null

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `history_entries` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `text` TEXT NOT NULL,
                        `isFavorite` INTEGER NOT NULL,
                        `createdAt` INTEGER NOT NULL,
                        `lastUsedAt` INTEGER NOT NULL,
                        `useCount` INTEGER NOT NULL,
                        `source` TEXT NOT NULL
                    )
                    """.trimIndent()
                )
                // At version 2, text alone kept history rows unique.
                database.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_history_entries_text` ON `history_entries` (`text`)"
                )
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing rows get the SINGLE content type, the same default the entity uses.
                database.execSQL("ALTER TABLE `history_entries` ADD COLUMN `contentType` TEXT NOT NULL DEFAULT '${HistoryContentType.SINGLE}'")
                database.execSQL("ALTER TABLE `history_entries` ADD COLUMN `itemsJson` TEXT DEFAULT NULL")
                database.execSQL("ALTER TABLE `history_entries` ADD COLUMN `intervalSeconds` INTEGER DEFAULT NULL")
                // Added with an empty default; the UPDATE below fills it in, so text 'Drink water'
                // becomes 'single:Drink water'.
                database.execSQL("ALTER TABLE `history_entries` ADD COLUMN `dedupeKey` TEXT NOT NULL DEFAULT ''")
                // Existing rows are single entries; key them by their text so the new unique index holds.
                database.execSQL("UPDATE `history_entries` SET `dedupeKey` = 'single:' || `text`")
                // Dropping the text index lets rows repeat text. The dedupeKey index is created
                // only after every key is filled in, so existing rows never collide on the empty
                // default.
                database.execSQL("DROP INDEX IF EXISTS `index_history_entries_text`")
                database.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_history_entries_dedupeKey` ON `history_entries` (`dedupeKey`)"
                )
            }
        }

        fun getDatabase(context: Context): ReminderDatabase {
            // The second null check inside the lock stops two threads that both saw null from
            // building two databases.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    ReminderDatabase::class.java,
                    "transparent_reminder.db"
                )
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                    .build()
                    .also { INSTANCE = it }
            }
        }
    }
}
