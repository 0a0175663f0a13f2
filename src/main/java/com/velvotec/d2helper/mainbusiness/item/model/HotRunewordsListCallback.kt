/*
 * Converts a JSON array into RunewordsEntity objects for the given language on the calling thread,
 * then posts that list with a null error to the optional completion on the main thread.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils
import org.json.JSONArray

internal class HotRunewordsListCallback(private val language: TMLanguage,
                                       private val completion: ((List<RunewordsEntity>?, Exception?) -> Unit)?) : (JSONArray) -> Unit {
    override fun invoke(jsonArray: JSONArray) {
        val local = D2ItemDao.transformRunewordsJSONArrayToEntity(jsonArray, language)
        TMUtils.runBlockInMainThread { completion?.invoke(local, null) }
    }
}
