/*
 * Room data access for the history_entries table: a live Flow and one-shot reads, lookups by id,
 * text or dedupeKey, and writes. Inserts use REPLACE, so an entry whose dedupeKey already exists
 * replaces the old row instead of failing, and the returned Long is the new row id.
 */
package com.example.transparentreminder.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface HistoryEntryDao {
    /**
     * Favorites come first, then the most recently used; the Flow emits again whenever the table
     * changes.
     */
    @Query("SELECT * FROM history_entries ORDER BY isFavorite DESC, lastUsedAt DESC")
    fun observeEntries(): Flow<List<HistoryEntryEntity>>

    /**
     * Same ordering as observeEntries, but read once.
     */
    @Query("SELECT * FROM history_entries ORDER BY isFavorite DESC, lastUsedAt DESC")
    suspend fun getRecentEntries(): List<HistoryEntryEntity>

    /**
     * No ORDER BY, so the row order is whatever SQLite returns.
     */
    @Query("SELECT * FROM history_entries")
    suspend fun getAllEntries(): List<HistoryEntryEntity>

    @Query("SELECT * FROM history_entries WHERE id = :id LIMIT 1")
    suspend fun findById(id: Long): HistoryEntryEntity?

    @Query("SELECT * FROM history_entries WHERE text = :text LIMIT 1")
    suspend fun findByText(text: String): HistoryEntryEntity?

    @Query("SELECT * FROM history_entries WHERE dedupeKey = :dedupeKey LIMIT 1")
    suspend fun findByDedupeKey(dedupeKey: String): HistoryEntryEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEntry(entry: HistoryEntryEntity): Long

    /**
     * Matches the row by primary key id; if no row has that id, nothing changes.
     */
    @Update
    suspend fun updateEntry(entry: HistoryEntryEntity)

    @Delete
    suspend fun deleteEntry(entry: HistoryEntryEntity)

    /**
     * Clears every history row, including favorites and official templates.
     */
    @Query("DELETE FROM history_entries")
    suspend fun deleteAllEntries()
}
