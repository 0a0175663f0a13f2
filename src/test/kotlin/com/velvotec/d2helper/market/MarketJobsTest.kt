package com.velvotec.d2helper.market

import com.velvotec.d2helper.mainbusiness.community.view.market.D2MarketRecordReleaseActivity
import com.velvotec.tmuikit.fragment.TMImagePreviewDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MarketJobsTest : MarketTestBase() {

    @Test
    fun browseD2RecordsPageByPageThenFilterByMainType() {
        val tab = open(MarketTabActivity::class.java)
        waitFor { tab.list.dataArray.size == 10 }
        assertTrue(tab.list.dataArray.all { it.gameMode == "D2" && it.state == "OPEN" })
        assertTrue(texts(tab).containsAll(listOf("Spirit", "Runewords Swords", "交换: Amn Rune × 1", "Trader#1001")))
        tab.list.onScrollToBottom()
        waitFor { tab.list.dataArray.size == 16 }
        assertTrue("Harlequin Crest" in texts(tab))

        // the search item opens the release form as a filter form
        tab.rightNavigationItems[0].clickBlock()
        val form = next(tab, D2MarketRecordReleaseActivity::class.java)
        tap(form, "全部")
        sheet("Unique")
        tap(form, "确定")
        waitFor { tab.list.dataArray.map { it.name } == listOf("Stone of Jordan", "Harlequin Crest") }

        rowImage(tab, 0).performClick()
        assertTrue(TMImagePreviewDialog.shared.isAdded)
        assertTrue(TMImagePreviewDialog.shared.url!!.endsWith("/market-img/d2/seed-soj.jpg"))
    }
}
