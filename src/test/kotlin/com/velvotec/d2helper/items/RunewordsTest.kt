/*
 * Tests the runeword list, its search, the hot list, the three-column picker filter and a
 * runeword's detail. All of them read rows through rows, so only runeword lines count. Each list
 * test first waits for the full six rows, so the list has loaded before it is filtered or tapped.
 */
package com.velvotec.d2helper.items

import android.app.AlertDialog
import android.content.Intent
import android.widget.EditText
import android.widget.ListView
import androidx.viewpager.widget.ViewPager
import com.velvotec.d2helper.R
import com.velvotec.d2helper.ServerTest
import com.velvotec.d2helper.items.Screens.tap
import com.velvotec.d2helper.items.Screens.texts
import com.velvotec.d2helper.mainbusiness.runewords.view.D2RWDetailActivity
import com.velvotec.d2helper.mainbusiness.runewords.view.D2RWsListActivity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class RunewordsTest : ServerTest() {
    /**
     * A runeword row is the name followed by its rune numbers in brackets, e.g. Lore( 9-12 ).
     * Other texts lack the "( " sequence and are dropped.
     */
    private fun rows(a: android.app.Activity) = texts(a).filter { it.contains("( ") }

    @Test
    fun fullListSearchAndHotList() {
        val list = Screens.open(D2RWsListActivity::class.java)
        waitFor { rows(list).size == 6 }
        assertTrue("Spirit( 7-10-9-11 )" in rows(list))
        // The search matches rune numbers: 12 keeps Insight( 8-3-7-12 ) and Lore( 9-12 ) and drops
        // Spirit( 7-10-9-11 ), which has no 12.
        Screens.find(list, EditText::class.java).setText("12")
        waitFor { rows(list).size == 2 }
        assertEquals(setOf("Insight( 8-3-7-12 )", "Lore( 9-12 )"), rows(list).toSet())

        val hot = Screens.open(D2RWsListActivity::class.java, Intent().putExtra("isHot", true))
        waitFor { rows(hot).size == 2 }
        // The hot list shows two rows with Spirit first. startsWith allows extra text after the
        // runes.
        assertTrue(rows(hot)[0].startsWith("Spirit( 7-10-9-11 )"))
    }

    @Test
    fun threeColumnFilter() {
        // The language is set before the screen opens, so the filtered row reads 知识( 9-12 ).
        TMRegionManager.shared().setUserLanguage(TMLanguage.ChineseS)
        val list = Screens.open(D2RWsListActivity::class.java)
        waitFor { rows(list).size == 6 }
        list.rightNavigationItems[0].clickBlock()
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        val columns = ArrayList<ListView>()
        // Collects the picker's ListViews depth-first, so columns holds them in view-tree order:
        // rune, item type, sockets.
        fun collect(v: android.view.View) {
            if (v is ListView) columns.add(v)
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(picker.window!!.decorView)
        // rune Sol (12), item type 头盔, 2 sockets
        columns[0].performItemClick(null, 12, 12)
        // Each click passes no view, with equal values for position and id.
        columns[1].performItemClick(null, 1, 1)
        columns[2].performItemClick(null, 1, 1)
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor { rows(list).size == 1 }
        assertEquals("知识( 9-12 )", rows(list)[0])
    }

    @Test
    fun runewordDetailShowsItsRunes() {
        val list = Screens.open(D2RWsListActivity::class.java)
        waitFor { rows(list).size == 6 }
        // Stealth( 7-5 ) opens a detail that names each rune with its number in brackets, e.g. Tal
        // Rune(7), matching the row's 7-5.
        tap(list, "Stealth( 7-5 )")
        val detail = Screens.next(list, D2RWDetailActivity::class.java)
        waitFor { "Tal Rune(7)" in texts(detail) }
        assertTrue(texts(detail).containsAll(listOf("Eth Rune(5)", "Body Armor")))
        // The property line is trimmed because it carries surrounding whitespace.
        assertTrue(texts(detail).any { it.trim() == "+25% Faster Run/Walk" })
    }
}
