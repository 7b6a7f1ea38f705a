package com.example.transparentreminder

import android.content.Intent
import android.view.WindowManager
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.example.transparentreminder.data.local.ReminderDatabase
import com.example.transparentreminder.overlay.OverlayTextService
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl

val app: TransparentReminderApp get() = ApplicationProvider.getApplicationContext()

/**
 * The database is a process-wide singleton; each test gets its own. Put it outside the activity's
 * rule (order 0), so that it closes after the activity has gone.
 */
class FreshDatabase : ExternalResource() {
    override fun before() = close()
    override fun after() = close()

    private fun close() {
        val field = ReminderDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (field.get(null) as ReminderDatabase?)?.close()
        field.set(null, null)
    }
}

/** The overlay window's text view, if one is shown. */
fun overlayView(): TextView? =
    Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.filterIsInstance<TextView>().firstOrNull()

/** Runs the commands that the app sent to the overlay service through one service instance, as the system would. */
class OverlayServiceRunner {
    var controller: ServiceController<OverlayTextService>? = null
    private var startId = 0

    fun run(intent: Intent): OverlayTextService {
        val current = controller ?: Robolectric.buildService(OverlayTextService::class.java, intent).create().also { controller = it }
        current.withIntent(intent).startCommand(0, ++startId)
        ShadowLooper.idleMainLooper()
        return current.get()
    }

    /** Delivers every started-service intent that is waiting; returns how many there were. */
    fun deliverStarted(): Int {
        var count = 0
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return count
            run(intent)
            count++
        }
    }
}
