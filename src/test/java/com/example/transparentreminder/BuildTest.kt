package com.example.transparentreminder

import android.database.sqlite.SQLiteDatabase
import androidx.core.content.res.ResourcesCompat
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.transparentreminder.data.local.ReminderDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class BuildTest {
    @get:Rule(order = 0) val database = FreshDatabase()

    @Test fun resourceIdsKeepTheirValuesAndFontsLoad() {
        assertEquals(0x7f050003, R.font.noto_sans_sc)
        assertEquals(0x7f020004, R.color.focus_line_background)
        assertEquals(0x7f040018, R.drawable.splash_screen_legacy)
        assertEquals(0x7f090001, R.mipmap.ic_launcher_round)
        assertEquals(0x7f0a0001, R.string.app_name)
        assertEquals(0x7f0b000b, R.style.Theme_TransparentReminder_Starting)
        listOf(
            R.font.liu_jian_mao_cao, R.font.long_cang, R.font.ma_shan_zheng, R.font.noto_sans_sc, R.font.noto_serif_sc,
            R.font.zcool_kuaile, R.font.zcool_qingke_huangyou, R.font.zcool_xiaowei, R.font.zhi_mang_xing,
        ).forEach { assertNotNull(ResourcesCompat.getFont(app, it)) }
    }

    private fun writeOldDatabase(version: Int, setup: SQLiteDatabase.() -> Unit) {
        val file = app.getDatabasePath("transparent_reminder.db").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE reminders (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, text TEXT NOT NULL, createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL)")
            db.execSQL("INSERT INTO reminders (text, createdAt, updatedAt) VALUES ('保持专注', 1, 1)")
            db.setup()
            db.version = version
        }
    }

    @Test fun versionOneDatabaseKeepsItsReminders() = runBlocking {
        writeOldDatabase(1) {}
        val db = ReminderDatabase.getDatabase(app)
        assertEquals(listOf("保持专注"), db.reminderDao().observeReminders().first().map { it.text })
        assertEquals(emptyList<Any>(), db.historyEntryDao().getAllEntries())
    }

    @Test fun versionTwoDatabaseKeysItsHistoryEntries() = runBlocking {
        writeOldDatabase(2) {
            execSQL("CREATE TABLE history_entries (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, text TEXT NOT NULL, isFavorite INTEGER NOT NULL, createdAt INTEGER NOT NULL, lastUsedAt INTEGER NOT NULL, useCount INTEGER NOT NULL, source TEXT NOT NULL)")
            execSQL("CREATE UNIQUE INDEX index_history_entries_text ON history_entries (text)")
            execSQL("INSERT INTO history_entries (text, isFavorite, createdAt, lastUsedAt, useCount, source) VALUES ('少刷手机', 1, 1, 2, 3, 'USER_HISTORY'), ('先完成论文', 0, 1, 2, 1, 'USER_HISTORY')")
        }
        val db = ReminderDatabase.getDatabase(app)
        assertEquals(listOf("保持专注"), db.reminderDao().observeReminders().first().map { it.text })
        val entries = db.historyEntryDao().getAllEntries().sortedBy { it.text }
        assertEquals(listOf("single:先完成论文", "single:少刷手机"), entries.map { it.dedupeKey })
        assertEquals(listOf("SINGLE", "SINGLE"), entries.map { it.contentType })
        assertEquals(listOf(false, true), entries.map { it.isFavorite })
    }
}
