/*
 * Thin layer over ReminderDao that exposes the reminder list as a Flow and turns text edits into
 * entity inserts, updates and deletes.
 */
package com.example.transparentreminder.data.repository

import com.example.transparentreminder.data.local.ReminderDao
import com.example.transparentreminder.data.local.ReminderEntity

import kotlinx.coroutines.flow.Flow

class ReminderRepository(private val reminderDao: ReminderDao) {
    fun observeReminders(): Flow<List<ReminderEntity>> = reminderDao.observeReminders()

    suspend fun addReminder(text: String) {
        reminderDao.insertReminder(ReminderEntity(text = text))
    }

    /**
     * Copies the entity with the new text and stamps updatedAt with the current wall-clock millis,
     * keeping its other fields for the DAO update.
     */
    suspend fun updateReminder(reminder: ReminderEntity, text: String) {
        reminderDao.updateReminder(
            reminder.copy(text = text, updatedAt = System.currentTimeMillis())
        )
    }

    suspend fun deleteReminder(reminder: ReminderEntity) {
        reminderDao.deleteReminder(reminder)
    }
}
