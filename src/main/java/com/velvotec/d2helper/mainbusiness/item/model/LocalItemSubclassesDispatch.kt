/*
 * Holds a list of item subclasses for deferred delivery. Invoking it passes the list to the
 * completion, and is a no-op when the completion is null.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.ItemSubclassEntity

internal class LocalItemSubclassesDispatch(
    private val completion: ((List<ItemSubclassEntity>) -> Unit)?,
    private val localItemSubclasses: List<ItemSubclassEntity>
) : () -> Unit {

    override fun invoke() {
        this.notifyCompletion()
    }

    private fun notifyCompletion() {
        this.completion?.invoke(this.localItemSubclasses)
    }
}
