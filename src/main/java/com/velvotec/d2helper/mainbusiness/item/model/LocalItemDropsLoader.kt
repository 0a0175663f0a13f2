/*
 * Looks up the drops for one item id and language through D2ItemDao. It then sends the list to the
 * completion through LocalItemDropsDispatch on TMUtils.runBlockInMainThread.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.DropEntity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils

internal fun loadLocalItemDrops(
    itemId: Int,
    language: TMLanguage,
    completion: ((List<DropEntity>) -> Unit)?
) {
    val res = D2ItemDao.getLocalItemDrops(itemId, language)
    TMUtils.runBlockInMainThread(LocalItemDropsDispatch(completion, res))
}
