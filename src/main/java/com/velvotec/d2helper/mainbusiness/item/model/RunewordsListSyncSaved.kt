/*
 * Stores a fetched runeword JSON array through D2ItemDao for one language and may save a sign. It
 * then reads the local runeword list and hands it to the completion on the main thread via
 * RunewordsListSyncDone.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils
import org.json.JSONArray

internal class RunewordsListSyncSaved(
    private val language: TMLanguage,
    private val saveSign: String?,
    private val signId: String?,
    private val completion: (List<RunewordsEntity>?, Exception?) -> Unit
) : (JSONArray) -> Unit {

    override fun invoke(jsonArray: JSONArray) {
        D2ItemDao.saveAndUpdateRunewords(jsonArray = jsonArray, language = language)
        // The sign is written only when both saveSign and signId are non-null, and before the list
        // is read back.
        if (saveSign != null && signId != null) {
            D2ItemDao.saveSign(
                id = signId,
                lang = language,
                sign = saveSign
            )
        }
        val runewords = D2ItemDao.getLocalRunewords()
        TMUtils.runBlockInMainThread(
            RunewordsListSyncDone(
                completion,
                runewords
            )
        )
    }
}
