package com.example.transparentreminder

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.example.transparentreminder.carousel.FocusDisplayMode
import com.example.transparentreminder.history.HistoryUsePayload
import com.example.transparentreminder.overlay.AppExitRules
import com.example.transparentreminder.overlay.OverlayRuntimeAction
import com.example.transparentreminder.overlay.OverlayRuntimeState
import com.example.transparentreminder.overlay.OverlayTextService
import com.example.transparentreminder.settings.ThemeMode
import com.example.transparentreminder.ui.brand.BrandLaunchRules
import com.example.transparentreminder.ui.brand.BrandLaunchScreen
import com.example.transparentreminder.ui.history.HistoryScreen
import com.example.transparentreminder.ui.history.HistoryViewModel
import com.example.transparentreminder.ui.history.HistoryViewModelFactory
import com.example.transparentreminder.ui.reminder.HomeVisualTokens
import com.example.transparentreminder.ui.reminder.ReminderScreen
import com.example.transparentreminder.ui.reminder.ReminderViewModel
import com.example.transparentreminder.ui.reminder.ReminderViewModelFactory
import com.example.transparentreminder.ui.settings.SettingsScreen
import com.example.transparentreminder.ui.settings.SettingsViewModel
import com.example.transparentreminder.ui.settings.SettingsViewModelFactory
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

class MainActivity : ComponentActivity() {
    private val app get() = application as TransparentReminderApp

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_TransparentReminder)
        super.onCreate(savedInstanceState)
        val reminderViewModel = ViewModelProvider(
            this, ReminderViewModelFactory(app.reminderRepository, app.carouselDraftRepository)
        )[ReminderViewModel::class.java]
        val historyViewModel = ViewModelProvider(this, HistoryViewModelFactory(app.historyRepository))[HistoryViewModel::class.java]
        val settingsViewModel = ViewModelProvider(
            this, SettingsViewModelFactory(app.settingsRepository, app.historyRepository)
        )[SettingsViewModel::class.java]
        val coldStart = savedInstanceState == null
        val launcherIntent = intent?.action == Intent.ACTION_MAIN && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
        setContent {
            val settings by app.settingsRepository.settings.collectAsState()
            TransparentReminderTheme(settings.themeMode) {
                var showBrand by rememberSaveable { mutableStateOf(BrandLaunchRules.shouldShow(!coldStart, launcherIntent)) }
                if (showBrand) {
                    LaunchedEffect(Unit) {
                        delay(BrandLaunchRules.DISPLAY_MILLIS)
                        showBrand = false
                    }
                    BrandLaunchScreen()
                    return@TransparentReminderTheme
                }
                var page by rememberSaveable { mutableStateOf(AppPage.Home) }
                val reminderText = rememberSaveable { mutableStateOf("") }
                LaunchedEffect(Unit) {
                    if (coldStart && settings.autoRestoreEnabled) {
                        val newest = app.reminderRepository.observeReminders().first().firstOrNull()?.text.orEmpty()
                        // Text typed while the reminders load is kept.
                        if (reminderText.value.isEmpty()) reminderText.value = newest
                    }
                }
                Scaffold(bottomBar = {
                    NavigationBar {
                        listOf(
                            Triple(AppPage.Home, "首页", Icons.Outlined.Home),
                            Triple(AppPage.History, "历史", Icons.Outlined.History),
                            Triple(AppPage.Settings, "设置", Icons.Outlined.Settings),
                        ).forEach { (target, label, icon) ->
                            NavigationBarItem(
                                selected = page == target,
                                onClick = { page = target },
                                icon = { Icon(icon, contentDescription = null) },
                                label = { Text(label) },
                            )
                        }
                    }
                }) { padding ->
                    val fadeMillis = if (settings.animationEnabled) HomeVisualTokens.PAGE_FADE_MILLIS else 0
                    Crossfade(page, Modifier.padding(padding), animationSpec = tween(fadeMillis), label = "page") { shown ->
                        when (shown) {
                            AppPage.Home -> ReminderScreen(reminderViewModel, historyViewModel, reminderText, ::startOverlay)
                            AppPage.History -> HistoryScreen(historyViewModel) { payload ->
                                when (payload) {
                                    is HistoryUsePayload.Single -> {
                                        reminderViewModel.setDisplayMode(FocusDisplayMode.SINGLE)
                                        reminderText.value = payload.text
                                        reminderViewModel.saveHistoryReminder(payload.text)
                                    }
                                    is HistoryUsePayload.Carousel ->
                                        reminderViewModel.applyCarouselDraft(payload.items, payload.intervalSeconds)
                                }
                                page = AppPage.Home
                            }
                            AppPage.Settings -> SettingsScreen(settingsViewModel)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a command to the overlay service; without the overlay permission the system's
     * permission screen opens instead.
     */
    private fun startOverlay(command: Intent) {
        if (!Settings.canDrawOverlays(this)) {
            startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
            return
        }
        ContextCompat.startForegroundService(this, command)
    }

    override fun onDestroy() {
        if (AppExitRules.shouldStopFromActivityDestroy(isFinishing, isChangingConfigurations) &&
            app.overlayRuntimeStore.current() != OverlayRuntimeState.STOPPED
        ) {
            startService(OverlayTextService.actionIntent(this, OverlayRuntimeAction.STOP))
        }
        super.onDestroy()
    }
}

@Composable
private fun TransparentReminderTheme(themeMode: ThemeMode, content: @Composable () -> Unit) {
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    val brand = colorResource(R.color.focus_line_brand)
    val colorScheme = if (dark) {
        darkColorScheme(primary = brand)
    } else {
        lightColorScheme(primary = brand, background = colorResource(R.color.focus_line_background))
    }
    MaterialTheme(colorScheme = colorScheme, content = content)
}
