/*
 * Reads a class's stored item subclasses, posts them to localCompletionHandler on the main thread,
 * then hands signId to needUpdateBySign, whose answer NewestItemSubclassesNeedUpdate turns into
 * either a remote sync or an exception for syncedHandler.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemSubclassEntity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils

internal fun getNewestItemSubclasses(classId: String, signId: String, language: TMLanguage, localCompletionHandler: (List<ItemSubclassEntity>) -> Unit, syncedHandler: ((List<ItemSubclassEntity>?, Exception?) -> Unit)?) {
        val localList = D2ItemDao.getLocalSubclasses(classId)
        val newestLocalCompletion = LocalItemSubclassesDispatch(localCompletionHandler, localList)
        TMUtils.runBlockInMainThread(newestLocalCompletion)

        D2ItemUtils.needUpdateBySign(signId, language, NewestItemSubclassesNeedUpdate(classId, language, signId, syncedHandler))
    }
