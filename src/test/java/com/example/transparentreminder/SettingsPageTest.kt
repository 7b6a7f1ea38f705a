/*
 * Opens the settings page of MainActivity and checks that choices made there are stored and reach
 * the overlay style. It also checks that clearing data after confirmation resets history and
 * settings, that export sends its text through a share chooser, and that the info dialogs open and
 * close. choose opens a setting row, picks an option, then waits for idle so the write can settle
 * before asserting.
 */
package com.example.transparentreminder

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.transparentreminder.data.repository.SettingsRepository
import com.example.transparentreminder.overlay.OverlaySettings
import com.example.transparentreminder.settings.DefaultFontMode
import com.example.transparentreminder.settings.DefaultWeight
import com.example.transparentreminder.settings.SettingsRules
import com.example.transparentreminder.settings.ThemeMode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SettingsPageTest {
    /**
     * Order 0 resets the database before the activity rule at order 1 launches.
     */
    @get:Rule(order = 0) val database = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Before fun openSettings() {
        rule.waitForText("开始显示")
        rule.onNodeWithText("设置").performClick()
        rule.waitForText("默认样式")
    }

    private fun choose(row: String, option: String) {
        rule.click(row)
        rule.click(option)
        rule.waitForIdle()
    }

    @Test fun togglesAndChoicesSurviveARestart() {
        // Each click flips a switch away from its default. The expected settings below hold the
        // flipped values.
        listOf("开机启动", "通知栏快捷控制", "自动恢复上一次内容", "动画效果").forEach { rule.click(it) }
        choose("字体模式", "当前")
        choose("字号", "40 sp")
        choose("字重", "粗")
        choose("不透明度", "60%")
        choose("主题模式", "深色")
        // A new SettingsRepository rereads the stored settings, so the check is against what was
        // written rather than the app's live instance.
        val reread = SettingsRepository(app).current()
        val expected = SettingsRules.defaults().copy(
            defaultFontMode = DefaultFontMode.CURRENT,
            defaultFontSizeSp = 40,
            defaultWeight = DefaultWeight.BOLD,
            defaultAlphaPercent = 60,
            themeMode = ThemeMode.DARK,
            bootStartEnabled = true,
            notificationControlsEnabled = false,
            autoRestoreEnabled = false,
            animationEnabled = false,
        )
        assertEquals(expected, reread)
    }

    @Test fun speedAndPositionReachTheOverlayStyle() {
        // Speed level 5 maps to 1 display second, and the bottom position maps to a y offset of
        // 100.
        choose("速度", "5")
        choose("位置", "底部")
        val style = OverlaySettings.getStyle(app)
        assertEquals(1, style.displaySeconds)
        assertEquals(100, style.yOffset)
    }

    @Test fun clearingAllDataAfterConfirmingEmptiesHistoryAndResetsSettings() {
        runBlocking {
            app.historyRepository.recordUsedText("多喝水")
            app.historyRepository.setFavoriteByText("早点睡", true)
        }
        // Changes a setting first so the reset back to defaults can be observed.
        choose("速度", "5")
        rule.click("清除全部数据")
        // Confirms in the dialog. The success message appears once clearing is done.
        rule.click("清除")
        rule.waitForText("全部数据已清除")
        assertEquals(emptyList<Any>(), runBlocking { app.historyRepository.getAllEntries() })
        assertEquals(SettingsRules.defaults(), app.settingsRepository.current())
    }

    @Test fun exportSharesTheEntriesAndTemplates() {
        runBlocking { app.historyRepository.recordUsedText("多喝水") }
        rule.click("导出数据")
        // Export does not finish within the click, so the test polls until an activity start is
        // queued.
        rule.waitUntil(5_000) { shadowOf(app).peekNextStartedActivity() != null }
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the send intent. Its text must hold the recorded entry and also 专注学习,
        // which the test never records itself.
        val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("多喝水"))
        assertTrue(text.contains("专注学习"))
    }

    @Test fun infoDialogsOpenAndClose() {
        rule.click("开源组件")
        rule.onNodeWithText("Room", substring = true).assertExists()
        rule.click("关闭")
        rule.click("隐私政策")
        rule.onNodeWithText("只保存在本机", substring = true).assertExists()
        rule.click("关闭")
        // After closing, the privacy text is gone. The version label 1.0 shows on the page.
        assertEquals(0, rule.onAllNodesWithText("只保存在本机", substring = true).fetchSemanticsNodes().size)
        rule.onNodeWithText("1.0").assertExists()
    }
}
