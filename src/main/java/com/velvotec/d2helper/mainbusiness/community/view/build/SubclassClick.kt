/*
 * Handles the choice of an item subclass during build editing, branching on the color type given
 * at construction. Dark, green and white open a filtered item list, and the pick from that list is
 * handled by CustomSelectedBlock. Yellow and blue skip the list and write a generic slot record
 * straight away. Any other color does nothing.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.content.Intent

import com.velvotec.d2helper.mainbusiness.community.model.D2ItemPosition
import com.velvotec.d2helper.mainbusiness.community.model.D2PlayerType
import com.velvotec.d2helper.mainbusiness.item.view.D2ItemListActivity

import java.lang.ref.WeakReference

import kotlin.jvm.functions.Function1

import org.json.JSONArray
import org.json.JSONObject

// MARK: - Block callbacks
internal class SubclassClick(
    private val weakRef: WeakReference<D2BuildActivity>,
    private val colorType: String,
    private val buildActivity: D2BuildActivity,
    private val playerType: D2PlayerType,
    private val position: D2ItemPosition
): Function1<String, Unit> {
    override fun invoke(subclass: String) {
        // Only the list launch goes through the weak reference. The yellow and blue branch uses
        // the strongly held activity.
        val act = weakRef.get()
        when (colorType) {
            "dark", "green", "white" -> {
                val intent = Intent(buildActivity, D2ItemListActivity::class.java).apply {
                    putExtra("fetchMethod", "subclass")
                    putExtra("fetchValue", subclass)
                    putExtra("title", "请选择...")
                    putExtra("color", colorType)
                    putExtra("customSelectedBlk", buildActivity.addGlobalValue("customSelectedBlk",
                        CustomSelectedBlock(playerType, buildActivity, position)))
                }
                // If the activity has been collected, the intent is built but never started.
                act?.startActivity(intent)
            }
            "yellow", "blue" -> {
                val playerData = if (playerType == D2PlayerType.Player) buildActivity.playerData else buildActivity.petData
                // The icon file name is built from the subclass; for example, a subclass of "ring"
                // gives "ring.png".
                val icon = "$subclass.png"
                // Unlike the list path, this record has no id key. The activity is also not
                // finished here, because no list screen was opened.
                playerData.put(position.rawValue, JSONObject("{}").apply {
                    put("icon", icon)
                    put("name", if (colorType == "yellow") "稀有装备" else "魔法装备")
                    put("color", colorType)
                    put("rw", JSONObject("{}"))
                    put("insert", JSONArray("[]"))
                    put("tips", "")
                })

                val playerView = if (playerType == D2PlayerType.Player) buildActivity.playerView
                    else buildActivity.petView
                playerView?.setImage(icon, arrayOf(), position)
                buildActivity.updateText(position, playerType)
                playerView?.updateDeleteButton(true, position)
                playerView?.updateInsertButton(true, position)
            }
        }
    }
}
