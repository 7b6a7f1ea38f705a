/*
 * Plain JVM tests of the pure rule objects behind the carousel, the text codec, the overlay state
 * machine, pause position, home presentation, history and settings, with no Android runner or
 * database. Each test feeds literal inputs and checks exact outputs. Together they pin down limits
 * the UI and service tests rely on: 2 to 20 carousel items, a 600-second interval being accepted,
 * and settings clamping.
 */
package com.example.transparentreminder

import com.example.transparentreminder.carousel.CarouselItem
import com.example.transparentreminder.carousel.CarouselPlaybackSnapshot
import com.example.transparentreminder.carousel.CarouselRules
import com.example.transparentreminder.carousel.CarouselTextCodec
import com.example.transparentreminder.carousel.StartDecision
import com.example.transparentreminder.history.HistoryRules
import com.example.transparentreminder.history.HistorySnapshot
import com.example.transparentreminder.history.HistoryUsePayload
import com.example.transparentreminder.overlay.NotificationStateRules
import com.example.transparentreminder.overlay.OverlayColorRules
import com.example.transparentreminder.overlay.OverlayPausePositionRules
import com.example.transparentreminder.overlay.OverlayRuntimeAction
import com.example.transparentreminder.overlay.OverlayRuntimeState
import com.example.transparentreminder.settings.AppSettings
import com.example.transparentreminder.settings.DefaultPosition
import com.example.transparentreminder.settings.DefaultWeight
import com.example.transparentreminder.settings.SettingsRules
import com.example.transparentreminder.settings.ThemeMode
import com.example.transparentreminder.ui.reminder.HomePresentationRules
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
    /**
     * Each id is the item's index as a string, so the items in a list never share an id.
     */
    private fun items(vararg texts: String) = texts.mapIndexed { index, text -> CarouselItem("$index", text) }

    @Test fun carouselValidationListEditsAndStartDecision() {
        // One item fails with the at-least-two message. A blank second item is reported by its
        // 1-based position.
        assertEquals("至少需要两条轮播内容", CarouselRules.validate(items("一"), 10).message)
        assertEquals("第 2 条内容不能为空", CarouselRules.validate(items("一", " "), 10).message)
        // An interval of 2 seconds is rejected, and so are 21 items, while 600 seconds passes.
        assertFalse(CarouselRules.validate(items("一", "二"), 2).isValid)
        assertFalse(CarouselRules.validate(items(*Array(21) { "$it" }), 10).isValid)
        assertTrue(CarouselRules.validate(items("一", "二"), 600).isValid)

        val full = items(*Array(20) { "$it" })
        // Adding to a full list of 20 returns it unchanged instead of growing it.
        assertEquals(full, CarouselRules.add(full, CarouselItem("x", "x")))
        // copy duplicates the item at index 0 and places it right after the original.
        assertEquals(listOf("a", "a", "b"), CarouselRules.copy(items("a", "b"), 0, "n").map { it.text })
        // Deleting from a two-item list reports no change. The home page's delete test sees the
        // same rule in the UI.
        assertFalse(CarouselRules.delete(items("a", "b"), 0).isChanged)
        assertEquals(listOf("a", "c"), CarouselRules.delete(items("a", "b", "c"), 1).items.map { it.text })
        // move takes index 0 and inserts it at 2, so a, b, c becomes b, c, a. nextIndex wraps from
        // the last index 2 of 3 back to 0.
        assertEquals(listOf("b", "c", "a"), CarouselRules.move(items("a", "b", "c"), 0, 2).map { it.text })
        assertEquals(0, CarouselRules.nextIndex(2, 3))

        // Fingerprints ignore surrounding whitespace, so padded and trimmed texts count as the
        // same content.
        assertEquals(CarouselRules.fingerprint(listOf(" a", "b "), 5), CarouselRules.fingerprint(listOf("a", "b"), 5))
        // Not running gives START. Running with an equal fingerprint gives NO_OP, and running with
        // a different one gives CONFIRM_UPDATE.
        assertEquals(StartDecision.START, CarouselRules.startDecision(false, "x", "y"))
        assertEquals(StartDecision.NO_OP, CarouselRules.startDecision(true, "x", "x"))
        assertEquals(StartDecision.CONFIRM_UPDATE, CarouselRules.startDecision(true, "x", "y"))
    }

    @Test fun carouselTextCodecRoundTripsAndRejectsMalformedPayloads() {
        // The texts include ; and :, an empty string and non-ASCII text, and all must survive the
        // round trip.
        val texts = listOf("a;b", "2:3", "", "中文")
        assertEquals(texts, CarouselTextCodec.decode(CarouselTextCodec.encode(texts)))
        // Input that is not Base64 decodes to an empty list instead of throwing.
        assertEquals(emptyList<String>(), CarouselTextCodec.decode("not base64 !"))
        // Valid URL-safe Base64 whose content is malformed must also give an empty list, not a
        // partial one.
        val trailing = java.util.Base64.getUrlEncoder().encodeToString("1;1:ax".toByteArray())
        assertEquals(emptyList<String>(), CarouselTextCodec.decode(trailing))
    }

    @Test fun overlayStateMachineAndOfferedActions() {
        // Pause is ignored while hidden, but hide works from paused. Restore resumes only from
        // hidden and leaves paused as it is. Stop ends any state, and an unknown action changes
        // nothing.
        assertEquals(OverlayRuntimeState.HIDDEN, NotificationStateRules.nextState(OverlayRuntimeState.HIDDEN, OverlayRuntimeAction.PAUSE))
        assertEquals(OverlayRuntimeState.HIDDEN, NotificationStateRules.nextState(OverlayRuntimeState.PAUSED, OverlayRuntimeAction.HIDE))
        assertEquals(OverlayRuntimeState.RUNNING, NotificationStateRules.nextState(OverlayRuntimeState.HIDDEN, OverlayRuntimeAction.RESTORE))
        assertEquals(OverlayRuntimeState.PAUSED, NotificationStateRules.nextState(OverlayRuntimeState.PAUSED, OverlayRuntimeAction.RESTORE))
        assertEquals(OverlayRuntimeState.STOPPED, NotificationStateRules.nextState(OverlayRuntimeState.PAUSED, OverlayRuntimeAction.STOP))
        assertEquals(OverlayRuntimeState.STOPPED, NotificationStateRules.nextState(OverlayRuntimeState.STOPPED, OverlayRuntimeAction.UNKNOWN))
        // For every state, the notification and the home page offer the same actions.
        OverlayRuntimeState.entries.forEach {
            assertEquals(NotificationStateRules.actionsFor(it), HomePresentationRules.actionsFor(it))
        }
        assertEquals(listOf(OverlayRuntimeAction.RESTORE, OverlayRuntimeAction.STOP), NotificationStateRules.actionsFor(OverlayRuntimeState.HIDDEN))
        assertEquals(OverlayColorRules.DARK_TEXT_COLOR, OverlayColorRules.automaticTextColor(ThemeMode.SYSTEM, true))
        assertTrue(OverlayColorRules.isCustomized(false, false, true, OverlayColorRules.LIGHT_TEXT_COLOR))
        assertFalse(OverlayColorRules.isCustomized(true, false, true, OverlayColorRules.LIGHT_TEXT_COLOR))
    }

    @Test fun pausedTextKeepsPartOnScreen() {
        // The expected values keep 48 px of a 300-px-wide text on a 1080-px screen: 48 − 300 =
        // −252 on the left and 1080 − 48 = 1032 on the right. All-zero input gives 0.
        assertEquals(-252, OverlayPausePositionRules.pauseX(-900, 300, 1080, 48))
        assertEquals(1032, OverlayPausePositionRules.pauseX(2000, 300, 1080, 48))
        assertEquals(0, OverlayPausePositionRules.pauseX(0, 0, 0, 0))
    }

    @Test fun homePresentationFallsBackToTheSingleText() {
        // Index 1 points at a blank item, so the running text falls back to the single text. Index
        // 0 gives the item itself.
        val snapshot = CarouselPlaybackSnapshot(listOf("一", " "), 3_000, 1, 3_000, 0, "f", 1)
        assertEquals("单条", HomePresentationRules.runningText("单条", snapshot))
        assertEquals("一", HomePresentationRules.runningText("单条", snapshot.copy(currentIndex = 0)))
        // The position label is 1-based. An index past the end gives an empty label.
        assertEquals("第 2 / 2 条", HomePresentationRules.carouselPosition(snapshot))
        assertEquals("", HomePresentationRules.carouselPosition(snapshot.copy(currentIndex = 5)))
        // With the second flag false, the editor shows when stopped but not when paused.
        assertTrue(HomePresentationRules.showEditor(OverlayRuntimeState.STOPPED, false))
        assertFalse(HomePresentationRules.showEditor(OverlayRuntimeState.PAUSED, false))
    }

    @Test fun historyRulesNormaliseFilterAndBuildUsePayloads() {
        // Blank text normalises to null. Dedupe keys are trimmed and carry the single: prefix.
        assertNull(HistoryRules.normalizeText("  "))
        assertEquals("single:专注", HistoryRules.singleDedupeKey(" 专注 "))
        val carousel = HistorySnapshot(id = 2, text = "一", contentType = "CAROUSEL", carouselItems = listOf("一", "Run"), intervalSeconds = 900)
        val single = HistorySnapshot(id = 1, text = "少刷手机")
        // The query is trimmed and matched without regard to case. The carousel matches through
        // its item Run, while the single text, which is also the only favorite, does not match.
        // Only the Running template matches.
        val result = HistoryRules.filter(" run ", listOf(single), listOf(single, carousel), listOf("保持专注", "Running"))
        assertEquals(listOf(carousel), result.recent)
        assertEquals(emptyList<HistorySnapshot>(), result.favorites)
        assertEquals(listOf("Running"), result.templates)
        // A 900-second interval comes back as 600 in the use payload. A carousel with just one
        // item becomes a Single payload.
        assertEquals(HistoryUsePayload.Carousel(listOf("一", "Run"), 600), HistoryRules.toUsePayload(carousel))
        assertEquals(HistoryUsePayload.Single("一"), HistoryRules.toUsePayload(carousel.copy(carouselItems = listOf("一"))))

        // Recording a, then a padded a, merges into one entry with useCount 2, since the padding
        // is removed before matching.
        val recorded = HistoryRules.recordUsedText(HistoryRules.recordUsedText(emptyList(), "a", now = 1), " a ", now = 2)
        assertEquals(listOf(2), recorded.map { it.useCount })
    }

    @Test fun settingsAreClampedAndResolvedForTheOverlay() {
        val wild: AppSettings = SettingsRules.defaults().copy(
            defaultFontSizeSp = 100, defaultAlphaPercent = 5, defaultSpeedLevel = 9, defaultFontFamilyId = " ",
        )
        // sanitize clamps the values: font size 100 to 72, alpha 5 to 20, speed 9 to 5, and a
        // blank family to default.
        val clean = SettingsRules.sanitize(wild)
        assertEquals(listOf(72, 20, 5, "default"), listOf(clean.defaultFontSizeSp, clean.defaultAlphaPercent, clean.defaultSpeedLevel, clean.defaultFontFamilyId))
        // Speed -3 resolves to 5 display seconds and MIDDLE to a y offset of 50. MEDIUM is not
        // bold but has weight 500, and serif is not kept, resolving to default.
        assertEquals(5, SettingsRules.resolveDisplaySeconds(wild.copy(defaultSpeedLevel = -3)))
        assertEquals(50, SettingsRules.resolveYOffset(wild.copy(defaultPosition = DefaultPosition.MIDDLE)))
        assertFalse(SettingsRules.resolveBold(wild.copy(defaultWeight = DefaultWeight.MEDIUM)))
        assertEquals(500, SettingsRules.resolveFontWeight(wild.copy(defaultWeight = DefaultWeight.MEDIUM)))
        assertEquals("default", SettingsRules.resolveFontFamilyId(wild.copy(defaultFontFamilyId = "serif")))
    }
}
