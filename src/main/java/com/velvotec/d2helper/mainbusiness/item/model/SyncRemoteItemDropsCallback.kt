/*
 * Stores a fetched drops array for one item and language, then records the sign under signKey. It
 * then rereads that item's drops from local storage and posts them to the completion on the main
 * thread.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.DropEntity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils
import org.json.JSONArray

internal class SyncRemoteItemDropsCallback(private val itemId: Int,
                                          private val language: TMLanguage,
                                          private val signKey: String,
                                          private val completionHandler: ((List<DropEntity>) -> Unit)?) : (JSONArray, String?) -> Unit {
    override fun invoke(dropsArray: JSONArray, sign: String?) {
        // 保存并且更新掉落列表
        D2ItemDao.saveAndUpdateItemDrops(itemId, dropsArray, language)
        // A null sign is saved as "0", so every drops save also records a sign.
        D2ItemDao.saveSign(signKey, language, sign ?: "0")
        val drops = D2ItemDao.getLocalItemDrops(itemId, language)
        TMUtils.runBlockInMainThread {
            completionHandler?.invoke(drops)
        }
    }
}
