/*
 * Callback run when runes are picked. Each rune becomes an insert entry with a name, an icon and a
 * short showName, and the list replaces the slot's insert array. Any runeword is removed, then the
 * figure's slots and text are refreshed and the picker closes.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.app.Activity

import com.velvotec.d2helper.mainbusiness.community.model.D2ItemPosition
import com.velvotec.d2helper.mainbusiness.community.model.D2PlayerType
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.utils.TMJsonUtils

import org.json.JSONArray
import org.json.JSONObject

class RuneMultiSelectCallback(
	private val jsonData: JSONObject,
	private val position: D2ItemPosition,
	private val playerType: D2PlayerType,
	private val buildActivity: D2BuildActivity
) : (ArrayList<ItemEntity>, Activity) -> Unit {
	override fun invoke(items: ArrayList<ItemEntity>, activity: Activity) {
		val insertItemsArr = JSONArray()
		val insertIcons: MutableList<String> = mutableListOf()
		items.forEach {
			val icon = it.icon ?: return@forEach
			var name = it.name?.value() ?: return@forEach
			val info = it.info?.value() ?: ""
			// The item's info is JSON; its "id" becomes the short display name
			var showName = (TMJsonUtils.safeBuildJsonObject(info)?.tm_safeGet("id") as? String) ?: ""
			// A found showName is appended with a trailing #, so name "A" with id "B" is stored as
			// "AB#". Otherwise the name stays as it is and showName is written empty.
			if (showName.isNotEmpty()) {
				name += "$showName#"
			}
			val json = JSONObject("{\"name\":\"$name\",\"icon\":\"$icon\",\"showName\":\"$showName\"}")
			insertItemsArr.put(json)
			insertIcons.add(icon)
		}
		val playerItemCache = jsonData.optJSONObject(position.rawValue)
		playerItemCache?.put("insert", insertItemsArr)
		jsonData.optJSONObject(position.rawValue)?.remove("rw")
		val baseView = if (playerType == D2PlayerType.Player) buildActivity.playerView else buildActivity.petView
		baseView?.setSlots(insertIcons.toTypedArray(), position)
		buildActivity.updateText(position, playerType)
		activity.finish()
	}
}
