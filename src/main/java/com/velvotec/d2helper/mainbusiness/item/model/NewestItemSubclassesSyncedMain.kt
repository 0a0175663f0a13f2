/*
 * Main-thread task that forwards the captured subclass list and exception unchanged to
 * syncedHandler; a null handler makes it a no-op.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemSubclassEntity

internal class NewestItemSubclassesSyncedMain(private val syncedHandler: ((List<ItemSubclassEntity>?, Exception?) -> Unit)?, private val list: List<ItemSubclassEntity>?, private val exception: Exception?) : () -> Unit {
    override fun invoke() {
        syncedHandler?.invoke(list, exception)
    }
}
