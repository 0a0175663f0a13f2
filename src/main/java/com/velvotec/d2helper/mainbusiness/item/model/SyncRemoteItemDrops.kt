/*
 * Syncs one item's drop list with the server and reports the locally stored drops on the main
 * thread. syncRemoteItemDrops chooses the sign to send and asks D2ItemRequestManager for the
 * drops. On success, the closure from syncRemoteItemDropsSuccessHandler saves any returned drops,
 * stores any new sign, then reads the drops back from D2ItemDao. On failure the completion
 * receives null.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.DropEntity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils
import org.json.JSONArray

internal suspend fun syncRemoteItemDrops(
    itemId: Int,
    fullVolumn: Boolean,
    language: TMLanguage,
    completionHandler: ((List<DropEntity>?) -> Unit)?
) {
    // The sign key is built per item and stored per language, so item 42 uses "ItemDrop-42" with a
    // separate sign for each language.
    val signId = "ItemDrop-$itemId"
    // A full sync requests without the stored sign.
    val sign = if (fullVolumn) null else D2ItemDao.getSign(signId, language)

    D2ItemRequestManager.requestDrops(
            itemId,
            sign,
            language,
            syncRemoteItemDropsSuccessHandler(itemId, language, signId, completionHandler),
            {
                TMUtils.runBlockInMainThread {
                    // A null list marks failure, which the caller can tell apart from a successful
                    // sync that returns an empty list.
                    completionHandler?.invoke(null)
                }
            })
}

private fun syncRemoteItemDropsSuccessHandler(
    itemId: Int,
    language: TMLanguage,
    signId: String,
    completion: ((List<DropEntity>?) -> Unit)?
): (JSONArray?, String?) -> Unit {
    return { dropsJSONArray, saveSign ->
        dropsJSONArray?.let {
            D2ItemDao.saveAndUpdateItemDrops(itemId, it, language)
        }
        if (saveSign != null) {
            D2ItemDao.saveSign(signId, language, saveSign)
        }
        val drops = D2ItemDao.getLocalItemDrops(itemId, language)
        TMUtils.runBlockInMainThread {
            completion?.invoke(drops)
        }
    }
}
