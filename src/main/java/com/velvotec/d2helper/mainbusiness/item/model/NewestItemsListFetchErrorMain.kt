/*
 * Main-thread task for the no-sync branch of the item-list sign check: gives syncedHandler a null
 * list plus the stored exception.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao.Companion.ColorSet

internal class NewestItemsListFetchErrorMain(private val syncedHandler: ((ArrayList<ColorSet>?, Exception?) -> Unit)?, private val exception: Exception?) : () -> Unit {
    override fun invoke() {
        syncedHandler?.invoke(null, exception)
    }
}
