package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.tmutils.TMUtils

/**
 * Error callback for item sync: hands the exception to the completion through NewestItemsListFetchErrorMain,
 * scheduled on the main thread.
 */
internal class ItemsSyncErrorCallback(
    private val completion: (
        ArrayList<D2ItemDao.Companion.ColorSet>?,
        Exception?
    ) -> Unit
) : (Exception?) -> Unit {
    override fun invoke(e: Exception?) {
        TMUtils.runBlockInMainThread(
            NewestItemsListFetchErrorMain(
                completion,
                e
            )
        )
    }
}
