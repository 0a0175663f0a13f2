/*
 * Click action that opens the item list filtered to gems for one slot of the player or pet. It
 * hands the list a GemMultiSelectCallback that writes the picks back into this build.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.content.Intent

import com.velvotec.d2helper.mainbusiness.community.model.D2ItemPosition
import com.velvotec.d2helper.mainbusiness.community.model.D2PlayerType
import com.velvotec.d2helper.mainbusiness.item.view.D2ItemListActivity

class InsertGemAction(
	private val playerType: D2PlayerType,
	private val buildActivity: D2BuildActivity,
	private val position: D2ItemPosition
) : () -> Unit {
	override fun invoke() {
		Intent(buildActivity, D2ItemListActivity::class.java).apply {
			val playerJson = if (playerType == D2PlayerType.Player) buildActivity.playerData else buildActivity.petData
			putExtra("fetchMethod", "subclass")
			putExtra("fetchValue", "gems")
			putExtra("title", "请选择...")
			// The callback is registered with addGlobalValue under this key, and the value it
			// returns is what travels in the extra.
			putExtra("multipleSelectBlk", buildActivity.addGlobalValue("multipleSelectBlk", GemMultiSelectCallback(playerJson, position, playerType, buildActivity)))
			buildActivity.startActivity(this)
		}
	}

}
