/*
 * Serves as a per-element callback that turns one JSON array entry into a ReleaseBrief and appends
 * it to the list given at construction. Entries that are not JSONObjects are ignored, and the
 * index argument is unused.
 */
package com.velvotec.tmutils.account

import com.velvotec.tmutils.extension.tm_safeGetInt
import com.velvotec.tmutils.extension.tm_safeGetStringValue
import org.json.JSONObject

internal class MyReleaseListItemHandler constructor(
    private val res: ArrayList<TMAccountDataUtils.ReleaseBrief>
) : (Int, Any) -> Unit {

    override fun invoke(index: Int, value: Any) {
        (value as? JSONObject)?.let { json ->
            val id = json.optInt("id").toString()
            // entries without a hero index are skipped
            json.tm_safeGetInt("hero_index")?.let { heroIndex ->
                val name = json.tm_safeGetStringValue("name")
                // Missing numeric fields default to 0 through optLong and optInt, so the brief is
                // still added.
                val updateTime = json.optLong("update_time")
                val valid = json.optInt("valid")
                val thumbsUp = json.optInt("thumbs_up")
                val hot = json.optInt("hot")
                val comment = json.optInt("comment")
                res.add(
                    TMAccountDataUtils.ReleaseBrief(
                        id, heroIndex, name, updateTime, valid, thumbsUp, hot, comment
                    )
                )
            }
        }
    }
}
