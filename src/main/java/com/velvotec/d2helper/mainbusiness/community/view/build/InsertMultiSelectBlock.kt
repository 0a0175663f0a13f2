/*
 * Callback for the jewel multi-select. It builds a name-and-icon list from the chosen items and
 * stores it as the slot's insert array. It also drops the slot's runeword data, updates the socket
 * icons and text, and then closes the list.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.app.Activity

import com.velvotec.d2helper.mainbusiness.community.model.D2ItemPosition
import com.velvotec.d2helper.mainbusiness.community.model.D2PlayerType
import com.velvotec.d2helper.mainbusiness.model.ItemEntity

import kotlin.jvm.functions.Function2

import org.json.JSONArray
import org.json.JSONObject

// MARK: - Block callbacks
internal class InsertMultiSelectBlock(
    private val jsonData: JSONObject,
    private val position: D2ItemPosition,
    private val playerType: D2PlayerType,
    private val buildActivity: D2BuildActivity
) : Function2<ArrayList<ItemEntity>, Activity, Unit> {
    override fun invoke(entities: ArrayList<ItemEntity>, act: Activity) {
        var jewelArr = JSONArray()
        val iconArr = ArrayList<String>()
        for (entity in entities) {
            // Entities missing an icon, a name or a name value are skipped. For example, three
            // picks with one unnamed give two jewels and two icons in matching order.
            val icon = entity.icon ?: continue
            val entityName = entity.name?: continue
            val name = entityName.value() ?: continue
            val jewel = JSONObject().put("name", name).put("icon", icon)
            jewelArr.put(jewel)
            iconArr.add(icon)
        }
        // Both edits need an existing record at this slot. If there is none, nothing is written,
        // but the view and text are still refreshed.
        jsonData.optJSONObject(position.rawValue)?.put("insert", jewelArr)
        jsonData.optJSONObject(position.rawValue)?.remove("rw")
        val playerView: D2BuildPlayerFragment? = if (playerType == D2PlayerType.Player)
            buildActivity.playerView else buildActivity.petView
        playerView?.setSlots(iconArr.toTypedArray(), position)
        buildActivity.updateText(position, playerType)
        act.finish()
    }
}
