/*
 * Saves a fetched item JSON object for the given id and language on the calling thread, then posts
 * the entity returned by the save to the optional success callback on the main thread.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils
import org.json.JSONObject

internal class SyncItemCallback(private val id: Int,
                               private val language: TMLanguage,
                               private val success: ((ItemEntity?) -> Unit)?) : (JSONObject) -> Unit {
    override fun invoke(jsonObject: JSONObject) {
        // 保存结果到本地
        val item = D2ItemDao.saveAndUpdateItem(id, jsonObject, language)
        TMUtils.runBlockInMainThread {
            success?.invoke(item)
        }
    }
}
