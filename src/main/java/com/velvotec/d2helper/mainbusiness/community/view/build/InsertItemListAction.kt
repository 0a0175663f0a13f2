/*
 * Click action that opens the item list filtered to the jewels subclass, so the user can pick
 * jewels to socket into one slot.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.content.Intent

import com.velvotec.d2helper.mainbusiness.community.model.D2ItemPosition
import com.velvotec.d2helper.mainbusiness.community.model.D2PlayerType
import com.velvotec.d2helper.mainbusiness.item.view.D2ItemListActivity

import kotlin.jvm.functions.Function0

internal class InsertItemListAction(
    private val playerType: D2PlayerType,
    private val buildActivity: D2BuildActivity,
    private val position: D2ItemPosition
) : Function0<Unit> {
    override fun invoke() {
        // The JSON is chosen now, so the callback later edits the player or pet object that was
        // current when the list opened.
        val data = if (playerType == D2PlayerType.Player) buildActivity.playerData else buildActivity.petData
        val intent = Intent(buildActivity, D2ItemListActivity::class.java).apply {
            putExtra("fetchMethod", "subclass")
            putExtra("fetchValue", "jewels")
            putExtra("title", "请选择...")
            // The callback is registered through addGlobalValue, and that call's result travels in
            // the intent.
            putExtra("multipleSelectBlk", buildActivity.addGlobalValue("multipleSelectBlk",
                InsertMultiSelectBlock(data, position, playerType, buildActivity)))
        }
        buildActivity.startActivity(intent)
    }
}
