/*
 * Runs OverlayTextService directly through OverlayServiceRunner, using start intents built by the
 * service's own factory methods. It then checks the overlay view, its window layout parameters,
 * the runtime store, settings and the foreground notification. The main looper is advanced by hand
 * with idle, so carousel switching, scrolling and style updates happen only when a test moves the
 * clock. setUp turns animation off so views appear at once; the one test that turns it back on
 * idles 300 ms before reading. The last test drives BootCompletedReceiver and feeds the intent it
 * queues into the runner.
 */
package com.example.transparentreminder

import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.transparentreminder.boot.BootCompletedReceiver
import com.example.transparentreminder.overlay.OverlayRuntimeAction
import com.example.transparentreminder.overlay.OverlayRuntimeState
import com.example.transparentreminder.overlay.OverlaySettings
import com.example.transparentreminder.overlay.OverlayTextService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSettings
import java.time.Duration

@RunWith(AndroidJUnit4::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class OverlayServiceTest {
    private val runner = OverlayServiceRunner()

    @Before fun setUp() = app.settingsRepository.update { it.copy(animationEnabled = false) }

    @get:Rule(order = 0) val database = FreshDatabase()

    private fun send(action: OverlayRuntimeAction) = runner.run(OverlayTextService.actionIntent(app, action))

    /**
     * Advances Robolectric's main looper by the given time and runs every task that falls due
     * within it.
     */
    private fun idle(millis: Long) = ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS)

    /**
     * Converts sp to pixels at the test display's density, the unit in which TextView.textSize is
     * reported.
     */
    private fun sp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, app.resources.displayMetrics)

    @Test fun textStartShowsStyledOverlayWindowAndFollowsStyleChanges() {
        app.settingsRepository.update { it.copy(animationEnabled = true) }
        // An alpha of 50 percent is expected to show up as a view alpha of 0.5.
        OverlaySettings.setUserStyle(app, OverlaySettings.getStyle(app).copy(fontSizeSp = 40, alphaPercent = 50, italic = true))
        runner.run(OverlayTextService.textIntent(app, "保持专注"))
        idle(300)
        val view = overlayView()!!
        assertEquals("保持专注", view.text.toString())
        assertEquals(sp(40f), view.textSize, 0.01f)
        assertEquals(0.5f, view.alpha, 0.01f)
        assertTrue(view.typeface.isItalic)
        val params = view.layoutParams as WindowManager.LayoutParams
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type)
        // The overlay must take neither touches nor focus, so the app underneath stays usable.
        assertTrue(params.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0)
        assertTrue(params.flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE != 0)
        assertEquals(OverlayRuntimeState.RUNNING, app.overlayRuntimeStore.current())

        // A style saved while running is picked up within 10 ms of looper time. yOffset 50 places
        // the window at half the screen height in pixels.
        OverlaySettings.setUserStyle(app, OverlaySettings.getStyle(app).copy(fontSizeSp = 60, yOffset = 50))
        idle(10)
        assertEquals(sp(60f), view.textSize, 0.01f)
        assertEquals(app.resources.displayMetrics.heightPixels / 2, params.y)
    }

    @Test fun carouselAdvancesOnTheClockAndPauseHoldsIt() {
        runner.run(OverlayTextService.carouselIntent(app, CarouselStartRequest(listOf("一", "二", "三"), 3)))
        assertEquals("一", overlayView()!!.text.toString())
        // With a 3-second interval, the second item shows after 3000 ms.
        idle(3_000)
        assertEquals("二", overlayView()!!.text.toString())
        send(OverlayRuntimeAction.PAUSE)
        // While paused, 10 s passes, far more than the interval, and the item must not change.
        // After resuming, one more interval moves to the third item.
        idle(10_000)
        assertEquals("二", overlayView()!!.text.toString())
        assertEquals(OverlayRuntimeState.PAUSED, app.overlayRuntimeStore.current())
        send(OverlayRuntimeAction.RESUME)
        idle(3_000)
        assertEquals("三", overlayView()!!.text.toString())
    }

    @Test fun hideRestoreAndStop() {
        runner.run(OverlayTextService.textIntent(app, "少刷手机"))
        send(OverlayRuntimeAction.HIDE)
        assertEquals(View.INVISIBLE, overlayView()!!.visibility)
        // An action the service does not know changes nothing.
        runner.run(Intent(app, OverlayTextService::class.java).setAction("JUMP"))
        assertEquals(OverlayRuntimeState.HIDDEN, app.overlayRuntimeStore.current())
        send(OverlayRuntimeAction.RESTORE)
        assertEquals(View.VISIBLE, overlayView()!!.visibility)
        // Stop removes the view, marks the store stopped, makes the service stop itself and clears
        // overlayWasRunning.
        val service = send(OverlayRuntimeAction.STOP)
        assertNull(overlayView())
        assertEquals(OverlayRuntimeState.STOPPED, app.overlayRuntimeStore.current())
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertFalse(app.settingsRepository.current().overlayWasRunning)
    }

    @Test fun scrollModeRunsAcrossAndPauseKeepsTextOnScreen() {
        OverlaySettings.setUserStyle(app, OverlaySettings.getStyle(app).copy(scrollMode = true, displaySeconds = 4))
        runner.run(OverlayTextService.textIntent(app, "今天也要去训练"))
        val params = overlayView()!!.layoutParams as WindowManager.LayoutParams
        // Starting x of the scrolling window. It must have moved after one second.
        val start = params.x
        idle(1_000)
        assertNotEquals(start, params.x)
        send(OverlayRuntimeAction.PAUSE)
        val paused = params.x
        idle(1_000)
        assertEquals(paused, params.x)
        // The x held while paused must lie between minus the view's width and the screen width.
        assertTrue(paused in -overlayView()!!.width..app.resources.displayMetrics.widthPixels)
    }

    @Test fun notificationOffersStateActionsOnlyWhenEnabled() {
        val service = runner.run(OverlayTextService.textIntent(app, "保持专注"))
        val labels = shadowOf(service).lastForegroundNotification.actions.map { it.title.toString() }
        // The running state offers pause, hide and stop, in that order.
        assertEquals(listOf("暂停", "隐藏", "停止"), labels)
        app.settingsRepository.update { it.copy(notificationControlsEnabled = false) }
        send(OverlayRuntimeAction.PAUSE)
        // With controls turned off, the next state change rebuilds the notification with no
        // actions at all.
        assertNull(shadowOf(service).lastForegroundNotification.actions)
    }

    @Test fun bootStartsTheServiceOnlyWhenEnabledAndItShowsTheStoredCarousel() {
        ShadowSettings.setCanDrawOverlays(true)
        // Stores a running state and a two-item carousel, as if they had been running before a
        // reboot.
        app.overlayRuntimeStore.transition(OverlayRuntimeAction.START)
        app.carouselPlaybackStore.start(listOf("甲", "乙"), 5, 0L)
        BootCompletedReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        // Boot start is still off here, so the receiver queues nothing.
        assertNull(shadowOf(app).nextStartedService)

        app.settingsRepository.update { it.copy(bootStartEnabled = true) }
        BootCompletedReceiver().onReceive(app, Intent(Intent.ACTION_BOOT_COMPLETED))
        val started = shadowOf(app).nextStartedService
        assertEquals(OverlayTextService::class.java.name, started.component!!.className)
        runner.run(started)
        // The service started from boot shows the stored carousel's first item and reports
        // running.
        assertEquals("甲", overlayView()!!.text.toString())
        assertEquals(OverlayRuntimeState.RUNNING, app.overlayRuntimeStore.current())
    }
}
