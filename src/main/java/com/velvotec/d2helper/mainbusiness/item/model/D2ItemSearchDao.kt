/*
 * Loads the item index bundled with the app from the asset item/index.json and turns each entry of
 * its "data" array into an ItemIndex. Each ItemIndex holds an integer id, an icon string and a
 * LocalizedStringEntity with Simplified Chinese, Traditional Chinese and English names. Callers
 * use the companion's getIndexData without creating an instance.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.D2Application
import com.velvotec.d2helper.mainbusiness.model.LocalizedStringEntity
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.extension.tm_safeGetInt
import com.velvotec.tmutils.utils.TMJsonUtils
import org.json.JSONArray
import org.json.JSONObject

class D2ItemSearchDao {

    companion object {

        /**
         * Entries keep their array order; an element that is not an object, or lacks the integer
         * id or any of the four string fields, is dropped while the rest are kept.
         */
        fun getIndexData(): List<ItemIndex> {
            val json = TMJsonUtils.safeBuildJsonObject(getIndexOriginDataString())
            val array = json?.tm_safeGet("data") as? JSONArray
            array?.let {
                val result = mutableListOf<ItemIndex>()
                for (index in 0 until it.length()) {
                    (it.get(index) as? JSONObject)?.let { data ->
                        val id = data.tm_safeGetInt("id") ?: return@let
                        val icon = data.tm_safeGet("icon") as? String ?: return@let
                        val zh_CN = data.tm_safeGet("zh_CN") as? String ?: return@let
                        val zh_TW = data.tm_safeGet("zh_TW") as? String ?: return@let
                        val en_US = data.tm_safeGet("en_US") as? String ?: return@let
                        val name = LocalizedStringEntity()
                        name.zh_CN = zh_CN
                        name.zh_TW = zh_TW
                        name.en_US = en_US
                        result.add(ItemIndex(id, icon, name))
                    }
                }
                return result
            }
            // Reached when the text does not parse into an object or has no "data" array.
            return listOf()
        }

        private fun getIndexOriginDataString(): String {
            // If the application or its assets are null, the chain falls back to an empty string.
            return D2Application.shared?.assets?.open("item/index.json")?.readBytes()?.toString(Charsets.UTF_8) ?: ""
        }
    }

    class ItemIndex(val id: Int, val icon: String, val name: LocalizedStringEntity)
}
