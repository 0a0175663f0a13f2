/*
 * Callback run when a single item is picked from the item list. It writes a fresh slot record into
 * the player's or pet's build JSON, refreshes that side's image, text and buttons, and then closes
 * the picker.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.app.Activity

import com.velvotec.d2helper.mainbusiness.community.model.D2ItemPosition
import com.velvotec.d2helper.mainbusiness.community.model.D2PlayerType
import com.velvotec.d2helper.mainbusiness.model.ItemEntity

import kotlin.jvm.functions.Function2

import org.json.JSONArray
import org.json.JSONObject

internal class CustomSelectedBlock(
    private val playerType: D2PlayerType,
    private val buildActivity: D2BuildActivity,
    private val position: D2ItemPosition
) : Function2<ItemEntity, Activity, Unit> {
    override fun invoke(entity: ItemEntity, act: Activity) {
        val playerData = if (playerType == D2PlayerType.Player) buildActivity.playerData else buildActivity.petData
        // Replaces any record already at this slot key, so earlier runeword and jewel data are
        // dropped. With org.json a null name value leaves the name key out.
        playerData.put(position.rawValue, JSONObject("{}").apply {
            put("id", entity.id)
            put("icon", entity.icon)
            put("name", entity.name?.value())
            put("color", entity.color)
            put("rw", JSONObject("{}"))
            put("insert", JSONArray("[]"))
            put("tips", "")
        })

        val playerView = if (playerType == D2PlayerType.Player) buildActivity.playerView
            else buildActivity.petView
        playerView?.setImage(entity.icon, arrayOf(), position)
        buildActivity.updateText(position, playerType)
        playerView?.updateDeleteButton(true, position)
        playerView?.updateInsertButton(true, position)
        // Finishes the list screen passed in, not the build activity.
        act.finish()
    }
}
