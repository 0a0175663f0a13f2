/*
 * Callback for the subclass sign check: a non-null string s starts a remote sync of classId's
 * subclasses that finishes in NewestItemSubclassesSynced, while a null s posts e to syncedHandler
 * on the main thread instead.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemSubclassEntity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils

internal class NewestItemSubclassesNeedUpdate(private val classId: String, private val language: TMLanguage, private val signId: String, private val syncedHandler: ((List<ItemSubclassEntity>?, Exception?) -> Unit)?) : (String?, Exception?) -> Unit {
    override fun invoke(s: String?, e: Exception?) {
        if (s != null) {
            D2ItemUtils.syncRemoteItemSubclassesToLocal(classId, language, signId, s, NewestItemSubclassesSynced(syncedHandler))
        } else {
            // If e is null as well, syncedHandler receives (null, null).
            val newestError = NewestItemSubclassesErrorMain(syncedHandler, e)
            TMUtils.runBlockInMainThread(newestError)
        }
    }
}
