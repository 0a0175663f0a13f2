/*
 * Acts as the callback for a sign check: a non-null sign starts syncing the remote "runewords"
 * list for the language, and either outcome reaches syncedHandler through
 * TMUtils.runBlockInMainThread.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils

class NewestRunewordsListSyncHandler(
    private val language: TMLanguage,
    private val syncedHandler: ((List<RunewordsEntity>?, Exception?) -> Unit)?
) : (String?, Exception?) -> Unit {

    override fun invoke(sign: String?, error: Exception?) {
        if (sign != null) {
            // Need update
            D2ItemUtils.syncRemoteRunewordsListToLocal(language, "runewords", sign) { list, err ->
                TMUtils.runBlockInMainThread {
                    syncedHandler?.invoke(list, err)
                }
            }
        } else {
            // Doesn't need update (or else)
            TMUtils.runBlockInMainThread {
                syncedHandler?.invoke(null, error)
            }
        }
    }
}
