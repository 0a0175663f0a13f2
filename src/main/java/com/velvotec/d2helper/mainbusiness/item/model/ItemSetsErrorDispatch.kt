/*
 * Packages a failed item-set sync as a no-argument block. Running it calls the handler, if one was
 * given, with a null list and the stored exception.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemSetEntity

internal class ItemSetsErrorDispatch(
        private val syncedHandler: ((List<ItemSetEntity>?, Exception?) -> Unit)?,
        private val exception: Exception?
) : () -> Unit {

    override fun invoke() {
        this.notifyHandler()
    }

    private fun notifyHandler() {
        this.syncedHandler?.invoke(null, this.exception)
    }
}
