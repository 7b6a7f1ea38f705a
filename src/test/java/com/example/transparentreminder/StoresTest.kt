/*
 * Checks the app's persisted stores for carousel playback, carousel drafts, overlay style, overlay
 * runtime state, settings and history. Most tests write through one instance and read back through
 * a newly built one, so a passing read shows the value came from storage, as after a restart.
 * Several tests feed out-of-range, blank or unrecognised values and assert the clamped or fallback
 * result.
 */
package com.example.transparentreminder

import android.graphics.Color
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.transparentreminder.carousel.CarouselDraft
import com.example.transparentreminder.carousel.CarouselItem
import com.example.transparentreminder.carousel.CarouselPlaybackStore
import com.example.transparentreminder.carousel.FocusDisplayMode
import com.example.transparentreminder.data.repository.CarouselDraftRepository
import com.example.transparentreminder.data.repository.SettingsRepository
import com.example.transparentreminder.overlay.OverlayRuntimeAction
import com.example.transparentreminder.overlay.OverlayRuntimeState
import com.example.transparentreminder.overlay.OverlayRuntimeStore
import com.example.transparentreminder.overlay.OverlaySettings
import com.example.transparentreminder.settings.SettingsRules
import com.example.transparentreminder.settings.ThemeMode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class StoresTest {
    @get:Rule(order = 0) val database = FreshDatabase()

    @Test fun carouselPlaybackFreezesResumesAdvancesAndSurvivesARestart() {
        val store = CarouselPlaybackStore(app)
        // A blank item is rejected with IllegalArgumentException, even when the other item is
        // valid.
        assertThrows(IllegalArgumentException::class.java) { store.start(listOf("一", " "), 5, 0) }
        store.start(listOf(" 一 ", "二"), 5, 1_000)
        // The store started at 1 000 ms with a 5 s interval, so freezing at 3 000 ms leaves 5 000
        // − 2 000 = 3 000 ms.
        assertEquals(3_000L, store.freeze(3_000)!!.remainingMillis)
        // Time spent frozen is not counted: resuming six seconds later still leaves 3 000 ms.
        assertEquals(3_000L, store.resume(9_000)!!.remainingMillis)
        val advanced = store.advance(10_000)!!
        // Advancing moves to index 1, restarts the full 5 000 ms interval and raises the
        // generation to 2.
        assertEquals(listOf(1L, 5_000L, 2L), listOf(advanced.currentIndex.toLong(), advanced.remainingMillis, advanced.generation))
        // With two items, the next advance wraps back to index 0.
        assertEquals(0, store.advance(11_000)!!.currentIndex)
        val reread = CarouselPlaybackStore(app).current()!!
        // A new store sees the trimmed items and the same fingerprint, so both are read back from
        // storage.
        assertEquals(listOf("一", "二"), reread.items)
        assertEquals(store.current()!!.fingerprint, reread.fingerprint)
        store.clear()
        assertNull(CarouselPlaybackStore(app).current())
    }

    @Test fun carouselDraftSurvivesARestartWithinItsLimits() {
        val drafts = CarouselDraftRepository(app)
        // Both limits are exceeded here, with 25 items and 1 200 s.
        drafts.save(CarouselDraft(FocusDisplayMode.CAROUSEL, List(25) { CarouselItem("id$it", "第$it") }, 1_200))
        val reread = CarouselDraftRepository(app).current()
        assertEquals(FocusDisplayMode.CAROUSEL, reread.mode)
        // On reread only 20 items remain, id3 is still at index 3, and the interval is capped at
        // 999.
        assertEquals(20, reread.items.size)
        assertEquals(CarouselItem("id3", "第3"), reread.items[3])
        assertEquals(999, reread.intervalSeconds)
    }

    @Test fun overlayStyleIsClampedAndFollowsTheThemeUntilTheUserPicksAColour() {
        OverlaySettings.setStyle(app, OverlaySettings.getStyle(app).copy(fontSizeSp = 200, alphaPercent = 1, yOffset = -5, floatingLineCount = 9))
        val style = OverlaySettings.getStyle(app, Color.BLACK)
        // Every field was out of range: font 200 becomes 72, alpha 1 becomes 20, yOffset −5
        // becomes 0 and 9 lines become 5. The colour is the theme colour passed in, since no user
        // colour was chosen.
        assertEquals(listOf(72, 20, 0, 5, Color.BLACK), listOf(style.fontSizeSp, style.alphaPercent, style.yOffset, style.floatingLineCount, style.textColor))
        assertTrue(style.multiLineMode)
        // setUserStyle records an explicit choice, which then wins over the theme colour argument.
        OverlaySettings.setUserStyle(app, style.copy(textColor = Color.RED))
        assertEquals(Color.RED, OverlaySettings.getStyle(app, Color.BLACK).textColor)
    }

    @Test fun overlayStateSurvivesARestartAndKeepsTheRunningFlag() {
        app.overlayRuntimeStore.transition(OverlayRuntimeAction.START)
        app.overlayRuntimeStore.transition(OverlayRuntimeAction.PAUSE)
        // START then PAUSE leaves PAUSED, which a new store reads back while settings record that
        // the overlay was running.
        assertEquals(OverlayRuntimeState.PAUSED, OverlayRuntimeStore(app, false).current())
        assertTrue(SettingsRepository(app).current().overlayWasRunning)
        // An unrecognised state name is written straight into the preferences; a store built with
        // true then reports RUNNING.
        app.getSharedPreferences("overlay_runtime", 0).edit().putString("state", "FLYING").commit()
        assertEquals(OverlayRuntimeState.RUNNING, OverlayRuntimeStore(app, true).current())
    }

    @Test fun settingsFallBackOnBadStoredValuesAndReset() {
        app.getSharedPreferences("focus_line_settings", 0).edit().putString("theme_mode", "PURPLE").putInt("default_alpha", 300).commit()
        val settings = SettingsRepository(app)
        // Bad stored values fall back rather than throw: the unknown theme gives SYSTEM and alpha
        // 300 gives 80.
        assertEquals(ThemeMode.SYSTEM, settings.current().themeMode)
        assertEquals(80, settings.current().defaultAlphaPercent)
        settings.update { it.copy(themeMode = ThemeMode.DARK) }
        settings.reset()
        // A new repository reads the defaults, so the reset is stored and not just held in memory.
        assertEquals(SettingsRules.defaults(), SettingsRepository(app).current())
    }

    @Test fun historyDedupesTrimsAndKeepsFavourites() = runBlocking {
        val history = app.historyRepository
        history.recordUsedText("专注")
        // Differing only by surrounding spaces, this counts as the same text: one entry with
        // useCount 2.
        history.recordUsedText(" 专注 ")
        assertEquals(listOf(2), history.getAllEntries().map { it.useCount })
        history.setFavoriteByText("专注", true)
        repeat(50) { history.recordUsedText("第 $it 条") }
        val kept = history.getAllEntries().map { it.text }
        // With the favourite there were 51 entries; trimming to 50 drops the earliest ordinary
        // entry and keeps the favourite.
        assertEquals(50, kept.size)
        assertTrue("专注" in kept)
        assertFalse("第 0 条" in kept)

        history.setCarouselFavorite(listOf("一", "二"), 5, true)
        val carousel = history.getAllEntries().single { it.contentType == "CAROUSEL" }
        assertEquals(listOf("一", "二"), carousel.carouselItems())
        // A carousel entry created only as a favourite disappears once it is unfavourited.
        history.setFavoriteById(carousel.id, false)
        assertFalse(history.getAllEntries().any { it.contentType == "CAROUSEL" })
        // A list containing a blank item is not recorded as a used carousel.
        history.recordUsedCarousel(listOf("一", ""), 5)
        assertFalse(history.getAllEntries().any { it.contentType == "CAROUSEL" })
    }
}
