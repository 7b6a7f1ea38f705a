package com.example.transparentreminder

import android.content.ClipboardManager
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HistoryPageTest {
    @get:Rule(order = 0) val database = FreshDatabase()
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    private fun openHistory(vararg used: String) {
        runBlocking {
            used.forEach {
                app.historyRepository.recordUsedText(it)
                Thread.sleep(5)
            }
        }
        rule.waitForText("开始显示")
        rule.onNodeWithText("历史").performClick()
        rule.waitForText("模板")
    }

    /** Clicks the index-th button with this label, in page order: favourites, recent, templates. */
    private fun press(label: String, index: Int) {
        rule.onAllNodesWithText(label)[index].performScrollTo().performClick()
        rule.waitForIdle()
    }

    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    private fun top(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().first().boundsInRoot.top

    @Test fun recentIsNewestFirstAndAFavouriteIsListedToo() {
        openHistory("多喝水", "早点睡")
        rule.waitForText("早点睡")
        assertTrue(top("早点睡") < top("多喝水"))
        press("收藏", 0)
        rule.waitForText("我的收藏")
        rule.waitUntil(5_000) { count("早点睡") == 2 }
        assertEquals(1, count("多喝水"))
    }

    @Test fun unfavouritingANeverUsedTemplateRemovesIt() {
        openHistory()
        press("收藏", 0)
        rule.waitUntil(5_000) { count("把最重要的话留在眼前") == 2 }
        press("取消收藏", 1)
        rule.waitUntil(5_000) { count("把最重要的话留在眼前") == 1 }
        assertEquals(emptyList<Any>(), runBlocking { app.historyRepository.getAllEntries() })
    }

    @Test fun searchShowsMatchingEntriesAndTemplatesOrSaysNothingFound() {
        openHistory("多喝水", "控制风险再出手")
        rule.waitForText("控制风险再出手")
        rule.onNode(hasSetTextAction()).performTextReplacement("风险")
        rule.waitUntil(5_000) { count("多喝水") == 0 }
        assertEquals(1, count("控制风险再出手"))
        assertEquals(1, count("工作纪律"))
        assertEquals(0, count("专注学习"))
        assertEquals(2, count("使用"))
        rule.onNode(hasSetTextAction()).performTextReplacement("没有这个词")
        rule.waitForText("没有找到相关内容")
    }

    @Test fun usingACarouselTemplateOpensHomeInCarouselMode() {
        openHistory()
        press("使用", 8)
        rule.waitForText("轮播内容")
        val items = listOf("先完成最重要的一件事", "不要打开短视频", "专注二十五分钟", "完成以后再休息")
        items.forEach { rule.onNode(hasSetTextAction() and hasText(it)).assertExists() }
        rule.onNodeWithText("4 / 20").assertExists()
        rule.onNodeWithText("10 秒").assertExists()
    }

    @Test fun usingAnEntryPutsItInTheSingleEditorAndKeepsItAsNewestReminder() {
        openHistory("多喝水")
        rule.waitForText("多喝水")
        press("使用", 0)
        rule.waitForText("开始显示")
        rule.onNode(hasSetTextAction() and hasText("多喝水")).assertExists()
        rule.waitUntil(5_000) { runBlocking { app.reminderRepository.observeReminders().first() }.map { it.text } == listOf("多喝水") }
    }

    @Test fun deleteAndClearRecentRemoveEntriesButFavouritesStay() {
        openHistory("多喝水", "早点睡", "读十页书")
        rule.waitForText("读十页书")
        press("收藏", 2)
        rule.waitForText("我的收藏")
        press("删除", 1)
        rule.waitUntil(5_000) { count("读十页书") == 0 }
        press("清空最近", 0)
        rule.waitUntil(5_000) { count("早点睡") == 0 }
        assertEquals(1, count("多喝水"))
        assertEquals(0, count("最近使用"))
    }

    @Test fun copyingATemplatePutsItsTextOnTheClipboard() {
        openHistory()
        press("复制", 8)
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        assertEquals("先完成最重要的一件事\n不要打开短视频\n专注二十五分钟\n完成以后再休息", clipboard.primaryClip!!.getItemAt(0).text)
    }
}
