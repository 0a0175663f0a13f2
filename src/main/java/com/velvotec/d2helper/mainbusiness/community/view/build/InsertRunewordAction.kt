/*
 * Click action that opens the runeword list for one slot after checking that the slot may take a
 * runeword. It passes a RunewordSelectedCallback that writes the choice back.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.content.Intent
import android.widget.Toast

import com.velvotec.d2helper.mainbusiness.community.model.D2ItemPosition
import com.velvotec.d2helper.mainbusiness.community.model.D2PlayerType
import com.velvotec.d2helper.mainbusiness.runewords.view.D2RWsListActivity
import com.velvotec.tmutils.extension.tm_safeGetString

class InsertRunewordAction(
	private val playerType: D2PlayerType,
	private val buildActivity: D2BuildActivity,
	private val position: D2ItemPosition
) : () -> Unit {
	override fun invoke() {
		val jsonData = if (playerType == D2PlayerType.Player) buildActivity.playerData else buildActivity.petData
		val color = jsonData.optJSONObject(position.rawValue)?.tm_safeGetString("color")
		// A slot whose color is not "white", including a missing slot, passes only if it already
		// holds a runeword with a name. Otherwise a toast is shown and no list opens.
		if (color != "white") {
			val name = jsonData.optJSONObject(position.rawValue)?.optJSONObject("rw")?.tm_safeGetString("name") ?: run {
				Toast.makeText(buildActivity, "只有白色装备才可以镶嵌符文之语", Toast.LENGTH_SHORT).show()
				return
			}
		}
		Intent(buildActivity, D2RWsListActivity::class.java).apply {
			putExtra("title", "请选择...")
			putExtra("customSelectedBlk", buildActivity.addGlobalValue("customSelectedBlk", RunewordSelectedCallback(jsonData, position, playerType, buildActivity)))
			buildActivity.startActivity(this)
		}
	}
}
