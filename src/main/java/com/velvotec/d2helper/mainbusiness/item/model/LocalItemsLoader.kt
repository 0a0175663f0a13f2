/*
 * Fetches the items for the given ids from D2ItemDao, then delivers them to the completion via
 * LocalItemsDispatch and TMUtils.runBlockInMainThread.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.tmutils.TMUtils

internal fun loadLocalItems(ids: Array<Int>, completion: ((ArrayList<ItemEntity>) -> Unit)?) {
    val res = D2ItemDao.getLocalItems(ids)
    TMUtils.runBlockInMainThread(LocalItemsDispatch(completion, res))
}
