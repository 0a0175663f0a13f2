/*
 * Covers browsing the item screens: the container's pages, a category list with its rarity headers
 * and search, the hot list with comment counts, sets, search by name into the detail, the detail's
 * drops, and runes. Tests open a screen with Screens.open, wait until an expected name is
 * rendered, and follow each tap with Screens.next to reach the screen it started. Only the hot
 * list and the detail tests involve comments seeded or counted on the stub server.
 */
package com.velvotec.d2helper.items

import android.content.Intent
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.velvotec.d2helper.R
import com.velvotec.d2helper.ServerTest
import com.velvotec.d2helper.items.Screens.tap
import com.velvotec.d2helper.items.Screens.texts
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao
import com.velvotec.d2helper.mainbusiness.item.view.D2HotItemListActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2ItemContainerActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2ItemDetailActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2ItemListActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2ItemSetsListActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2RuneListActivity
import com.velvotec.d2helper.mainbusiness.item.view.D2SearchActivity
import com.velvotec.stubserver.addComment
import com.velvotec.tmutils.TMLanguage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ItemsTest : ServerTest() {

    @Test
    fun browseWeaponsThenAxesGroupedByColourWithSearch() {
        val home = Screens.open(D2ItemContainerActivity::class.java)
        // Page 1 of the pager is where the categories Axes and Swords appear.
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        waitFor { "Axes" in texts(home) }
        assertTrue("Swords" in texts(home))
        tap(home, "Axes")
        val list = Screens.next(home, D2ItemListActivity::class.java)
        waitFor { "The Gnasher" in texts(list) }
        val shown = texts(list)
        // setOf keeps insertion order, so filtering the shown texts and comparing them with this
        // list checks that each header appears exactly once and in this order. A missing, repeated
        // or reordered header fails the assertion.
        val headers = setOf("Unique", "Set", "Rare", "Magic", "Normal")
        assertEquals(headers.toList(), shown.filter { it in headers })
        val search = Screens.find(list, EditText::class.java)
        // The search box filters the list in place: Doom keeps Doom Bite and drops The Gnasher.
        search.setText("Doom")
        waitFor { "The Gnasher" !in texts(list) }
        assertTrue("Doom Bite" in texts(list))
    }

    @Test
    fun theLastTabListsTheHeroClasses() {
        val home = Screens.open(D2ItemContainerActivity::class.java)
        // Page 5, the last page, holds the hero classes.
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 5
        waitFor { "Necromancer" in texts(home) }
    }

    @Test
    fun hotItemsShowCommentCounts() {
        val other = server.store.createUser("hot@example.com")
        // One comment on item 201 makes the hot list show the count 1个评论.
        server.store.addComment("item", 201, "nice", other)
        val hot = Screens.open(D2HotItemListActivity::class.java)
        waitFor { "Harlequin Crest" in texts(hot) }
        assertTrue(texts(hot).containsAll(listOf("The Gnasher", "Stone of Jordan", "1个评论")))
    }

    @Test
    fun setsThenItemsOfASet() {
        val sets = Screens.open(D2ItemSetsListActivity::class.java)
        waitFor { "Sigon's Complete Steel" in texts(sets) }
        tap(sets, "Sigon's Complete Steel")
        val list = Screens.next(sets, D2ItemListActivity::class.java)
        waitFor { "Sigon's Visor" in texts(list) }
        assertTrue("Sigon's Gage" in texts(list))
        assertFalse("Berserker's Headgear" in texts(list))
    }

    @Test
    fun searchByNameOpensTheItem() {
        val search = Screens.open(D2SearchActivity::class.java)
        // The lower-case query jordan still finds Stone of Jordan, so matching ignores case.
        Screens.find(search, EditText::class.java).setText("jordan")
        waitFor { "Stone of Jordan" in texts(search) }
        tap(search, "Stone of Jordan")
        // peek waits for the detail to start without taking it, leaving the start for
        // Screens.next.
        waitFor { org.robolectric.Shadows.shadowOf(search).peekNextStartedActivity() != null }
        val detail = Screens.next(search, D2ItemDetailActivity::class.java)
        // The search passes the item's id and name to the detail as extras.
        assertEquals(301, detail.intent.getIntExtra("itemId", 0))
        assertEquals("Stone of Jordan", detail.intent.getStringExtra("name"))
    }

    @Test
    fun itemDetailLoadsDropsAndCommentCount() {
        val intent = Intent().putExtra("itemId", 101).putExtra("name", "The Gnasher").putExtra("color", "dark")
            .putExtra("icon", "i101.png").putExtra("html", "+60% Damage")
        val detail = Screens.open(D2ItemDetailActivity::class.java, intent)
        // Robolectric's WebView does not finish loading pages by itself, so the client's
        // onPageFinished is called by hand with a null url.
        detail.findViewById<android.webkit.WebView>(R.id.webview).webViewClient.onPageFinished(detail.findViewById(R.id.webview), null)
        waitFor { D2ItemDao.getLocalItemDrops(101, TMLanguage.EnglishUS).size == 3 }
        // The drops are sorted by difficultyId so that names and rates line up by difficulty. The
        // third drop's rate is empty.
        val drops = D2ItemDao.getLocalItemDrops(101, TMLanguage.EnglishUS).sortedBy { it.difficultyId }
        assertEquals(listOf("Andariel", "Mephisto", "Baal"), drops.map { it.creature?.nameEntity?.value(TMLanguage.EnglishUS) })
        assertEquals(listOf("1:2048", "1:1500", ""), drops.map { it.rate })
        // With no comment seeded for item 101, the detail ends up showing 抢首评.
        waitFor { "抢首评" in texts(detail) }
    }

    @Test
    fun runesList() {
        val runes = Screens.open(D2RuneListActivity::class.java)
        // Rune rows begin with the rune's name, and at least one text mentions Poison.
        waitFor { texts(runes).any { it.startsWith("Tal") } }
        assertTrue(texts(runes).any { it.contains("Poison") })
    }
}
