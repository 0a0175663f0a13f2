/*
 * Holds a hero-class list until it is run. Invoking the instance passes that list to the
 * completion, or does nothing when the completion is null.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.HeroClassEntity

internal class LocalHeroClassesDispatch(
    private val completion: ((List<HeroClassEntity>) -> Unit)?,
    private val res: List<HeroClassEntity>
) : () -> Unit {
    override fun invoke() {
        this.notifyCompletion()
    }

    private fun notifyCompletion() {
        this.completion?.invoke(this.res)
    }
}
