/*
 * Completion for the remote subclass sync: wraps whatever list and exception arrive in
 * NewestItemSubclassesSyncedMain and posts it, so syncedHandler is reached only through
 * TMUtils.runBlockInMainThread.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemSubclassEntity
import com.velvotec.tmutils.TMUtils

internal class NewestItemSubclassesSynced(private val syncedHandler: ((List<ItemSubclassEntity>?, Exception?) -> Unit)?) : (List<ItemSubclassEntity>?, Exception?) -> Unit{
    override fun invoke(list: List<ItemSubclassEntity>?, exception: Exception?) {
        val newestSynced = NewestItemSubclassesSyncedMain(syncedHandler, list, exception)
        TMUtils.runBlockInMainThread(newestSynced)
    }
}
