package com.example.transparentreminder

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.transparentreminder.overlay.OverlayRuntimeAction
import com.example.transparentreminder.overlay.OverlayRuntimeState
import com.example.transparentreminder.settings.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @get:Rule(order = 0) val database = FreshDatabase()

    @Test fun launcherShowsSloganThenHomeAndEachPage() {
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("把最重要的话", substring = true).assertExists()
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("开始显示").assertExists()
        rule.onNodeWithText("历史").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("搜索历史和模板").assertExists()
        rule.onNodeWithText("设置").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("默认样式").assertExists()
        rule.onNodeWithText("首页").performClick()
        rule.mainClock.advanceTimeBy(1_000)
        rule.onNodeWithText("开始显示").assertExists()
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun themeSettingSwitchesColourScheme() {
        fun backgroundLuminance(): Float {
            rule.waitForIdle()
            val root = rule.activity.findViewById<ViewGroup>(android.R.id.content)!!
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            return Color(bitmap.getPixel(root.width / 2, root.height / 2)).luminance()
        }
        app.settingsRepository.update { it.copy(themeMode = ThemeMode.DARK) }
        assertTrue(backgroundLuminance() < 0.2f)
        app.settingsRepository.update { it.copy(themeMode = ThemeMode.LIGHT) }
        assertTrue(backgroundLuminance() > 0.8f)
    }
}

@RunWith(AndroidJUnit4::class)
class AppExitTest {
    @get:Rule(order = 0) val database = FreshDatabase()

    @Test fun finishingStopsRunningOverlayButConfigurationChangeDoesNot() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        app.overlayRuntimeStore.transition(OverlayRuntimeAction.START)
        controller.configurationChange(Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertNull(shadowOf(app).nextStartedService)
        controller.get().finish()
        controller.pause().stop().destroy()
        val stop = shadowOf(app).nextStartedService
        assertEquals(OverlayRuntimeAction.STOP.name, stop.action)
        OverlayServiceRunner().run(stop)
        assertEquals(OverlayRuntimeState.STOPPED, app.overlayRuntimeStore.current())
    }
}
