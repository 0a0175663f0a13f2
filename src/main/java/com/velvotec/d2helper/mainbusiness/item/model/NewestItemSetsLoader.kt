package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemSetEntity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils

// Hands out the local sets first, then checks the remote sign and syncs when needed.
internal fun loadNewestItemSets(
        signId: String,
        language: TMLanguage,
        localCompletionHandler: ((List<ItemSetEntity>) -> Unit)?,
        syncedHandler: ((List<ItemSetEntity>?, Exception?) -> Unit)?) {
    // Local sets are read synchronously, before the remote check starts.
    val itemSets = D2ItemDao.getLocalSets()
    TMUtils.runBlockInMainThread(LocalItemSetsDispatch(localCompletionHandler, itemSets))
    // The sign check starts right after posting the local result, so the synced handler may run
    // later or not at all.
    D2ItemUtils.needUpdateBySign(
            signId,
            language,
            RemoteItemSetsHandler(language, signId, syncedHandler))
}
