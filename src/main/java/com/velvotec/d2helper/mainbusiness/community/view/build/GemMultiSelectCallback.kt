/*
 * Callback run when gems are picked in the item list. It turns the chosen items into name and icon
 * entries and stores them as the slot's insert list in the player or pet JSON. It drops any
 * runeword there, then refreshes that figure's slots and text and closes the picker.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.app.Activity

import com.velvotec.d2helper.mainbusiness.community.model.D2ItemPosition
import com.velvotec.d2helper.mainbusiness.community.model.D2PlayerType
import com.velvotec.d2helper.mainbusiness.model.ItemEntity

import org.json.JSONArray
import org.json.JSONObject

class GemMultiSelectCallback(
	private val jsonData: JSONObject,
	private val position: D2ItemPosition,
	private val playerType: D2PlayerType,
	private val buildActivity: D2BuildActivity
) : (ArrayList<ItemEntity>, Activity) -> Unit {
	override fun invoke(items: ArrayList<ItemEntity>, activity: Activity) {
		val insertItemsArr = JSONArray()
		val insertIcons: MutableList<String> = mutableListOf()
		items.forEach {
			// Items lacking an icon or a name are skipped, so the slot icons and the insert
			// entries stay the same length.
			val icon = it.icon ?: return@forEach
			val name = it.name?.value() ?: return@forEach
			val json = JSONObject("{\"name\":\"${name}\",\"icon\":\"$icon\"}")
			insertItemsArr.put(json)
			insertIcons.add(icon)
		}
		jsonData.optJSONObject(position.rawValue)?.put("insert", insertItemsArr)
		jsonData.optJSONObject(position.rawValue)?.remove("rw")

		val baseView = if (playerType == D2PlayerType.Player) buildActivity.playerView else buildActivity.petView
		baseView?.setSlots(insertIcons.toTypedArray(), position)
		buildActivity.updateText(position, playerType)
		activity.finish()
	}
}
