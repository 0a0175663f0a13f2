/*
 * Click action that opens the rune list for one slot of the player or pet. It passes a
 * RuneMultiSelectCallback that stores the chosen runes in that figure's build data.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.content.Intent

import com.velvotec.d2helper.mainbusiness.community.model.D2ItemPosition
import com.velvotec.d2helper.mainbusiness.community.model.D2PlayerType
import com.velvotec.d2helper.mainbusiness.item.view.D2RuneListActivity

class InsertRuneAction(
	private val playerType: D2PlayerType,
	private val buildActivity: D2BuildActivity,
	private val position: D2ItemPosition
) : () -> Unit {
	override fun invoke() {
		Intent(buildActivity, D2RuneListActivity::class.java).apply {
			// The JSON is chosen by playerType when the action runs, so the callback edits the
			// figure this action was built for.
			val data = if (playerType == D2PlayerType.Player) buildActivity.playerData else buildActivity.petData
			putExtra("title", "请选择...")
			putExtra("multipleSelectBlk", buildActivity.addGlobalValue("multipleSelectBlk", RuneMultiSelectCallback(data, position, playerType, buildActivity)))
			buildActivity.startActivity(this)
		}
	}
}
