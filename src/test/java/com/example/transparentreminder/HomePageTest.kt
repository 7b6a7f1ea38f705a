/*
 * Drives MainActivity's home screen through Compose semantics to check single-text and carousel
 * starts, the running controls, live style changes, saved reminders and cold-start restore. Both
 * classes put FreshDatabase outside their Compose rule, so storage is reset before any activity
 * comes up. A click that starts the service only queues an intent. The tests then pass it to
 * OverlayServiceRunner, through deliverStarted or run, before checking overlayView() or the
 * runtime store. History is polled with waitUntil rather than read once.
 */
package com.example.transparentreminder

import android.provider.Settings
import android.util.TypedValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.transparentreminder.overlay.OverlayRuntimeState
import com.example.transparentreminder.overlay.OverlaySettings
import com.example.transparentreminder.overlay.OverlayTextService
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSettings

/**
 * Polls for up to 5 seconds until at least one node shows the text, or contains it when substring
 * is true. waitUntil throws on timeout, so a missing label fails the test here.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(5_000) { onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

/** Clicks the text's node, scrolling it into view first where it stands in a scrolling page. */
fun ComposeTestRule.click(text: String) {
    val node = onNodeWithText(text)
    // performScrollTo fails on a node that has no scrollable ancestor, so it is called only when a
    // node with this text sits inside a scrolling container. onNodeWithText already demands a
    // single match, so the node checked is that same node.
    if (onAllNodes(hasText(text) and hasAnyAncestor(hasScrollAction())).fetchSemanticsNodes().isNotEmpty()) node.performScrollTo()
    node.performClick()
}

/**
 * Blocks the test thread to read every history entry and keeps only the texts. Callers compare
 * sets or sizes rather than order.
 */
fun historyTexts(): List<String> = runBlocking { app.historyRepository.getAllEntries() }.map { it.text }

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomePageTest {
    /**
     * Order 1 puts this rule inside the database rule (order 0), so the activity launches against
     * the freshly reset database.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    private val runner = OverlayServiceRunner()

    @Before fun setUp() {
        // Granting overlay permission makes the start button reach the service. The permission
        // test revokes it again before clicking.
        ShadowSettings.setCanDrawOverlays(true)
        rule.waitForText("开始显示")
    }

    @get:Rule(order = 0) val database = FreshDatabase()

    /**
     * Every text field on screen. On the single page, index 0 is the text editor. On the carousel
     * page, indexes follow row order.
     */
    private fun editors() = rule.onAllNodes(hasSetTextAction())

    private fun startSingle(text: String) {
        editors()[0].performTextReplacement(text)
        // The same button reads as start when stopped and as update otherwise, so the label is
        // chosen from the current runtime state.
        rule.click(if (app.overlayRuntimeStore.current() == OverlayRuntimeState.STOPPED) "开始显示" else "更新显示")
        rule.waitForIdle()
        // The click only queues the service start. deliverStarted passes it on, and the idle waits
        // on both sides let the overlay view exist before the assertions.
        runner.deliverStarted()
        rule.waitForIdle()
    }

    @Test fun singleTextsStartTheOverlayAndEnterHistoryButBlankStartsNothing() {
        // With the editor still empty, clicking start must queue no service.
        rule.click("开始显示")
        assertNull(shadowOf(app).nextStartedService)

        startSingle("保持专注")
        assertEquals("保持专注", overlayView()!!.text.toString())
        // Goes back from the running view to the editor, so the second text goes through the
        // update path.
        rule.click("编辑内容")
        startSingle("少刷手机")
        assertEquals("少刷手机", overlayView()!!.text.toString())
        // Both texts must reach history. They are compared as a set because order is not fixed.
        rule.waitUntil(5_000) { historyTexts().toSet() == setOf("保持专注", "少刷手机") }
    }

    @Test fun withoutOverlayPermissionTheStartOpensThePermissionScreen() {
        // Revokes the permission granted in setUp, so the click opens the system
        // overlay-permission screen instead of starting the service.
        ShadowSettings.setCanDrawOverlays(false)
        editors()[0].performTextReplacement("保持专注")
        rule.click("开始显示")
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).nextStartedActivity.action)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test fun carouselStartsOnceAndAsksBeforeAChangedDraftReplacesIt() {
        // The carousel page starts with two rows. Adding one gives three editors for the three
        // texts.
        rule.click("轮播")
        rule.waitForText("添加")
        rule.click("添加")
        listOf("一", "二", "三").forEachIndexed { index, text -> editors()[index].performTextReplacement(text) }
        // Opens the interval picker at its 10-second value and picks 5 seconds. The queued intent
        // must carry 5.
        rule.click("10 秒")
        rule.click("5 秒")
        rule.click("开始显示")
        rule.waitForIdle()
        val started = shadowOf(app).nextStartedService
        assertEquals(listOf("一", "二", "三"), started.getStringArrayListExtra(OverlayTextService.EXTRA_ITEMS))
        assertEquals(5, started.getIntExtra(OverlayTextService.EXTRA_SECONDS, 0))
        runner.run(started)
        // Running the queued intent makes the home page show position 1 of 3.
        rule.waitForText("第 1 / 3 条")

        rule.click("编辑内容")
        // Items and interval are unchanged, so update is a no-op and no new service start is
        // queued.
        rule.click("更新显示")
        rule.waitForIdle()
        assertNull(shadowOf(app).nextStartedService)

        editors()[2].performTextReplacement("四")
        // The third row now differs, so update asks for confirmation before replacing the running
        // carousel.
        rule.click("更新显示")
        rule.onNodeWithText("更新轮播内容？").assertExists()
        rule.click("更新")
        rule.waitForIdle()
        runner.deliverStarted()
        // After confirming, the restarted carousel shows its first item and the store holds the
        // edited list. History ends with two entries, one for each carousel content started.
        assertEquals("一", overlayView()!!.text.toString())
        assertEquals(listOf("一", "二", "四"), app.carouselPlaybackStore.current()!!.items)
        rule.waitUntil(5_000) { historyTexts().size == 2 }
    }

    @Test fun deletingBelowTwoItemsKeepsBothAndSaysWhy() {
        rule.click("轮播")
        rule.waitForText("轮播内容")
        // Two rows is the minimum. Deleting the first leaves both editors and shows a message
        // containing the at-least-two notice.
        rule.onNodeWithContentDescription("删除第 1 条").performScrollTo().performClick()
        rule.onNodeWithText("至少保留两条", substring = true).assertExists()
        assertEquals(2, editors().fetchSemanticsNodes().size)
    }

    @Test fun draggingAHandleByOneRowMovesItOnePlaceAndAFarDragToTheEnd() {
        rule.click("轮播")
        rule.waitForText("添加")
        rule.click("添加")
        listOf("一", "二", "三").forEachIndexed { index, text -> editors()[index].performTextReplacement(text) }
        val handles = rule.onAllNodesWithContentDescription("长按拖动排序")
        // The row pitch is measured from the first two handles, so drags move in whole rows at any
        // density.
        val rowStep = handles[1].fetchSemanticsNode().boundsInRoot.top - handles[0].fetchSemanticsNode().boundsInRoot.top
        fun drag(rows: Float) {
            handles[0].performScrollTo().performTouchInput {
                down(center)
                // Holds past the long-press timeout so the handle is in drag mode before it moves.
                advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
                moveBy(Offset(0f, rows * rowStep))
                up()
            }
            rule.waitForIdle()
        }
        // One row down on the first handle swaps 一 and 二.
        drag(1f)
        assertEquals(listOf("二", "一", "三"), app.carouselDraftRepository.current().items.map { it.text })
        // handles[0] now belongs to 二. Five rows runs past the list, so 二 lands last: 一, 三, 二.
        drag(5f)
        assertEquals(listOf("一", "三", "二"), app.carouselDraftRepository.current().items.map { it.text })
    }

    @Test fun runningControlsChangeStatusAndButtons() {
        startSingle("保持专注")
        rule.onNodeWithText("正在运行").assertExists()
        // Each button's effect is checked by the status label it leads to. As in startSingle,
        // deliverStarted follows every click.
        listOf("暂停" to "已暂停", "隐藏" to "已隐藏", "恢复" to "正在运行", "暂停" to "已暂停", "继续" to "正在运行").forEach { (button, status) ->
            rule.click(button)
            rule.waitForIdle()
            runner.deliverStarted()
            rule.waitForText(status)
        }
        // After the last step the state is running again, so the hide button is offered once more.
        rule.onNodeWithText("隐藏").assertExists()
        rule.click("停止")
        rule.waitForIdle()
        runner.deliverStarted()
        rule.waitForText("开始显示")
        // Stop brings back the start label and removes the overlay view.
        assertNull(overlayView())
    }

    @Test fun styleChangeReachesTheRunningOverlay() {
        startSingle("保持专注")
        // Sets the font-size slider through its SetProgress action instead of a drag. The value 40
        // must reach both the stored style and the live view's text size in pixels.
        rule.onNode(hasContentDescription("字号")).performScrollTo().performSemanticsAction(SemanticsActions.SetProgress) { it(40f) }
        rule.waitForIdle()
        assertEquals(40, OverlaySettings.getStyle(app).fontSizeSp)
        val expected = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40f, app.resources.displayMetrics)
        assertEquals(expected, overlayView()!!.textSize, 0.01f)
    }

    @Test fun savedRemindersCanBeAddedEditedAndDeleted() {
        rule.waitForText("已保存的提醒")
        rule.click("新建")
        rule.waitUntil(5_000) { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isNotEmpty() }
        // The home editor also accepts text, so the match is limited to the field inside the
        // dialog.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("完成以后再休息")
        rule.click("保存")
        rule.waitForText("编辑")
        rule.click("编辑")
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("先完成论文")
        rule.click("保存")
        rule.waitForText("先完成论文")
        rule.click("删除")
        rule.waitUntil(5_000) { rule.onAllNodesWithText("先完成论文").fetchSemanticsNodes().isEmpty() }
    }
}

@RunWith(AndroidJUnit4::class)
class HomeAutoRestoreTest {
    /**
     * An empty rule, because ActivityScenario launches the activity itself, twice in the one test.
     */
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    @get:Rule(order = 0) val database = FreshDatabase()

    @Test fun coldStartRestoresNewestReminderOnlyWhenEnabled() {
        // Saved before the first launch so that restore has a newest reminder to pick up.
        runBlocking { app.reminderRepository.addReminder("先完成论文") }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("开始显示")
            // On the first cold start, the editor itself must hold the reminder.
            rule.waitUntil(5_000) { rule.onAllNodes(hasSetTextAction() and hasText("先完成论文")).fetchSemanticsNodes().isNotEmpty() }
        }
        // With restore off, the reminder still appears in the saved list, but the single editor
        // must not hold it.
        app.settingsRepository.update { it.copy(autoRestoreEnabled = false) }
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForText("先完成论文")
            rule.onNode(hasSetTextAction()).assert(hasText("先完成论文").not())
        }
    }
}
