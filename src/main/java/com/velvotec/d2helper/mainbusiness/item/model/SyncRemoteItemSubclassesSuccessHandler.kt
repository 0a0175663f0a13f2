/*
 * Success callback for syncing one class's subclasses: it saves the received JSON under classId
 * and language, stores the new sign when both sign and key exist, and then delivers the stored
 * subclasses for that class on the main thread with a null error.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemSubclassEntity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils
import org.json.JSONArray

internal class SyncRemoteItemSubclassesSuccessHandler(
    private val classId: String,
    private val language: TMLanguage,
    private val saveSign: String?,
    private val signId: String?,
    private val completion: ((List<ItemSubclassEntity>?, Exception?) -> Unit)?
): (JSONArray) -> Unit {
    override fun invoke(jsonArray: JSONArray) {
        D2ItemDao.saveAndUpdateItemSubclasses(jsonArray, classId, language)

        // The sign is stored only after the subclasses have been saved.
        if (saveSign != null && signId != null) {
            D2ItemDao.saveSign(signId, language, saveSign)
        }

        // The read is filtered by classId alone, with no language argument, unlike the save call
        // above.
        val subclassList = D2ItemDao.getLocalSubclasses(classId)
        TMUtils.runBlockInMainThread {
            completion?.invoke(subclassList, null)
        }
    }
}
