/*
 * Starts the overlay text service once the device has booted, but only when every guard passes.
 * The broadcast must be the boot-completed action, the application must be this app's class, boot
 * start must be enabled, the overlay store must not be STOPPED and the overlay permission must be
 * granted.
 */
package com.example.transparentreminder.boot

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings

import androidx.core.content.ContextCompat

import com.example.transparentreminder.TransparentReminderApp
import com.example.transparentreminder.overlay.OverlayRuntimeState
import com.example.transparentreminder.overlay.OverlayTextService

class BootCompletedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != Intent.ACTION_BOOT_COMPLETED) return
        val app = context.applicationContext as? TransparentReminderApp ?: return
        val settings = app.settingsRepository.current()
        if (!settings.bootStartEnabled || app.overlayRuntimeStore.current() == OverlayRuntimeState.STOPPED) return
        // Skips the start when drawing over other apps is not permitted.
        if (!Settings.canDrawOverlays(context)) return

        // Started as a foreground service because the launch comes from a broadcast.
        ContextCompat.startForegroundService(
            context,
            Intent(context, OverlayTextService::class.java)
        )
    }
}
