/*
 * Main-thread task for the null-result branch of the subclass sign check: passes a null list and
 * the stored exception to syncedHandler, if one was given.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemSubclassEntity

internal class NewestItemSubclassesErrorMain(private val syncedHandler: ((List<ItemSubclassEntity>?, Exception?) -> Unit)?, private val exception: Exception?) : () -> Unit {
    override fun invoke() {
        syncedHandler?.invoke(null, exception)
    }
}
