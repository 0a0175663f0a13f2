/*
 * Stores a fetched runeword JSON array through D2ItemDao for one language and may save a sign. It
 * then reads back the local runeword for rwId and hands it to the completion on the main thread
 * via RunewordSyncDone.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils
import org.json.JSONArray

internal class RunewordSyncSaved(
    private val language: TMLanguage,
    private val saveSign: String?,
    private val signId: String?,
    private val rwId: Int,
    private val completion: (RunewordsEntity?, Exception?) -> Unit
) : (JSONArray) -> Unit {
    override fun invoke(jsonArray: JSONArray) {
        D2ItemDao.saveAndUpdateRunewords(jsonArray = jsonArray, language = language)
        // The sign is written only when both saveSign and signId are non-null; otherwise this step
        // is skipped.
        if (saveSign != null && signId != null) {
            D2ItemDao.saveSign(
                id = signId,
                lang = language,
                sign = saveSign
            )
        }
        val res = D2ItemDao.getLocalRunewords(rwId = rwId)
        TMUtils.runBlockInMainThread(
            RunewordSyncDone(
                completion,
                res
            )
        )
    }
}
