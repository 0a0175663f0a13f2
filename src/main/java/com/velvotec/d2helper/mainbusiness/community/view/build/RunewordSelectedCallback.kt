/*
 * Callback run when a runeword is chosen. It records the runeword's id and name under "rw" in the
 * slot and stores the runes as the insert list. It then refreshes the figure's slots and text and
 * closes the picker.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.app.Activity

import com.velvotec.d2helper.mainbusiness.community.model.D2ItemPosition
import com.velvotec.d2helper.mainbusiness.community.model.D2PlayerType
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity

import org.json.JSONArray
import org.json.JSONObject

class RunewordSelectedCallback(
	private val jsonData: JSONObject,
	private val position: D2ItemPosition,
	private val playerType: D2PlayerType,
	private val buildActivity: D2BuildActivity
) : (RunewordsEntity, Array<ItemEntity>, Activity) -> Unit {
	override fun invoke(rw: RunewordsEntity, runes: Array<ItemEntity>, activity: Activity) {
		// A missing id or name returns before anything changes, leaving the slot data, the view
		// and the picker untouched.
		val id = rw.id ?: return
		val name = rw.name?.value() ?: return
		val rwJson = JSONObject("{\"id\":$id,\"name\":\"$name\"}")
		// Unlike the gem and rune callbacks, this sets "rw", so the slot holds both the runeword
		// and its runes.
		val playerItemCache = jsonData.optJSONObject(position.rawValue)
		playerItemCache?.put("rw", rwJson)
		val insertItemsArr = JSONArray()
		val insertIcons: MutableList<String> = mutableListOf()
		runes.forEach {
			val icon = it.icon ?: return@forEach
			val name = it.name?.value() ?: return@forEach
			val json = JSONObject("{\"name\":\"$name\",\"icon\":\"$icon\"}")
			insertItemsArr.put(json)
			insertIcons.add(icon)
		}
		val playerItemCache1 = jsonData.optJSONObject(position.rawValue)
		playerItemCache1?.put("insert", insertItemsArr)
		val baseView = if (playerType == D2PlayerType.Player) buildActivity.playerView else buildActivity.petView
		baseView?.setSlots(insertIcons.toTypedArray(), position)
		buildActivity.updateText(position, playerType)
		activity.finish()
	}
}
