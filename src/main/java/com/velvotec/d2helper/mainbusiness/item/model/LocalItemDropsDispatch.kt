/*
 * Holds a drop list for later delivery. Invoking it passes the stored list to the completion, and
 * does nothing when no completion was given.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.DropEntity

internal class LocalItemDropsDispatch(
        private val completion: ((List<DropEntity>) -> Unit)?,
        private val res: List<DropEntity>
) : () -> Unit {
    override fun invoke() {
        this.notifyCompletion()
    }

    private fun notifyCompletion() {
        this.completion?.invoke(this.res)
    }
}
