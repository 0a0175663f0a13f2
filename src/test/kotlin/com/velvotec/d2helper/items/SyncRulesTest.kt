/*
 * Checks the item list sync against the stub server for the axe subclass. A first pass finds
 * nothing stored locally and receives the server's axes grouped by color. A repeat pass with
 * nothing changed receives no synced list, and adding items makes the next pass sync again. It
 * also checks that an empty server answer leaves the rows already held in place.
 */
package com.velvotec.d2helper.items

import com.velvotec.d2helper.ServerTest
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao.Companion.ColorSet
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemRequestManager.ItemListFetchMethod
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemUtils
import com.velvotec.stubserver.items
import com.velvotec.stubserver.jsonOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SyncRulesTest : ServerTest() {
    /** One pass of the item list the way D2ItemListFragment asks for it: (local, synced). */
    private fun axes(): Pair<List<ColorSet>, List<ColorSet>?> {
        // The first callback receives what is already stored. The second receives the synced list,
        // which is null when nothing new came from the server, and sets done so the wait can end.
        var local: List<ColorSet>? = null
        var synced: List<ColorSet>? = null
        var done = false
        D2ItemUtils.getNewestItemsList(ItemListFetchMethod.subclass, "axe", "axe", false, null,
            { local = it }, { list, _ -> synced = list; done = true })
        waitFor { done }
        return local!! to synced
    }

    /**
     * Flattens each ColorSet to its color and its item ids so a whole grouping compares in one
     * assertion. It throws on a null list.
     */
    private fun names(sets: List<ColorSet>?) = sets!!.map { s -> s.color to s.items.map { it.id } }

    @Test
    fun freshInstallSyncsAndOnlyAChangedSignResyncs() {
        val (local, synced) = axes()
        // On a fresh install nothing is stored yet. The server's five axes, ids 101 to 105, come
        // back one per color in the order dark, green, yellow, blue, white.
        assertEquals(0, local.sumOf { it.items.size })
        assertEquals(listOf("dark" to listOf(101), "green" to listOf(102), "yellow" to listOf(103),
            "blue" to listOf(104), "white" to listOf(105)), names(synced))

        // A second pass with the server unchanged yields a null synced list.
        assertNull(axes().second)

        server.store.items.putItem(jsonOf("id" to 106, "subclass" to "axe", "color" to "blue", "name" to "Axe of Speed"))
        server.store.items.putItem(jsonOf("id" to 107, "subclass" to "axe", "color" to "orange", "name" to "Odd Axe"))
        // After 106 (blue) and 107 (orange) are added, the next pass syncs again and the blue
        // group holds 104 and 106.
        assertEquals(listOf(104, 106), names(axes().second).toMap()["blue"])
        // The local side still reads five color groups, so the orange item adds no group of its
        // own.
        assertEquals(5, names(axes().first).size)
    }

    @Test
    fun emptyResponseKeepsLocalRows() {
        axes()
        server.store.items.removeItems("axe")
        // Even with the server's axe rows removed, the synced list still holds all five axes.
        assertEquals(5, axes().second!!.sumOf { it.items.size })
    }
}
