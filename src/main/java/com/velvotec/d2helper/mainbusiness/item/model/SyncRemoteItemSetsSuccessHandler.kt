/*
 * Success callback for set syncing: it saves the received sets for the language, stores the new
 * sign when both sign and key are present, then reads the local sets and delivers them on the main
 * thread with a null error.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemSetEntity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils
import org.json.JSONArray

internal class SyncRemoteItemSetsSuccessHandler(
    private val language: TMLanguage,
    private val saveSign: String?,
    private val signId: String?,
    private val completion: ((List<ItemSetEntity>?, Exception?) -> Unit)?
): (JSONArray) -> Unit {
    override fun invoke(jsonArray: JSONArray) {
        D2ItemDao.saveAndUpdateItemSets(jsonArray, language)

        // The sign is stored only after the sets have been saved.
        if (saveSign != null && signId != null) {
            D2ItemDao.saveSign(signId, language, saveSign)
        }

        // The list comes from the DAO, not from jsonArray, so the completion sees the stored
        // state.
        val setList = D2ItemDao.getLocalSets()
        TMUtils.runBlockInMainThread {
            completion?.invoke(setList, null)
        }
    }
}
