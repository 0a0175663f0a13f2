/*
 * Holds an ArrayList of items until it is run. Invoking it passes that same list to the
 * completion, and does nothing when no completion was given.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemEntity

internal class LocalItemsDispatch(
        private val completion: ((ArrayList<ItemEntity>) -> Unit)?,
        private val res: ArrayList<ItemEntity>
) : () -> Unit {
    override fun invoke() {
        this.notifyCompletion()
    }

    private fun notifyCompletion() {
        this.completion?.invoke(this.res)
    }
}
