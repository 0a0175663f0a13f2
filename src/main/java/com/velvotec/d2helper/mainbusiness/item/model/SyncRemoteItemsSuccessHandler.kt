/*
 * Success callback for item-list syncing: it saves the received items under the fetch method and
 * value, stores the new sign when both sign and key are present, then reads the matching items
 * back grouped as ColorSets and delivers them on the main thread with a null error.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils
import org.json.JSONArray

internal class SyncRemoteItemsSuccessHandler(
        private val fetchMethod: D2ItemRequestManager.ItemListFetchMethod,
        private val fetchValue: String,
        private val language: TMLanguage,
        private val saveSign: String?,
        private val signId: String?,
        private val needItemInfo: Boolean,
        private val completion: ((ArrayList<D2ItemDao.Companion.ColorSet>?, Exception?) -> Unit)?
): (JSONArray) -> Unit {
    override fun invoke(jsonArray: JSONArray) {
        D2ItemDao.saveAndUpdateItems(jsonArray, fetchMethod, fetchValue, language)

        // The sign is stored only after the items have been saved.
        if (saveSign != null && signId != null) {
            D2ItemDao.saveSign(signId, language, saveSign)
        }
        
        // The same fetchMethod and fetchValue that keyed the save select the items here, and
        // needItemInfo is used only in this read.
        val colorSetList = D2ItemDao.getLocalItemsByColorSet(fetchMethod, fetchValue, needItemInfo)

        TMUtils.runBlockInMainThread {
            completion?.invoke(colorSetList, null)
        }
    }
}
