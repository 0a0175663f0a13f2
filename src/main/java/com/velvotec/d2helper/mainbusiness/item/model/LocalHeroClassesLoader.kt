/*
 * Gets the hero classes from D2ItemDao before any dispatch, then hands them to the completion
 * through LocalHeroClassesDispatch and TMUtils.runBlockInMainThread.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.HeroClassEntity
import com.velvotec.tmutils.TMUtils

internal fun loadLocalHeroClasses(completion: ((List<HeroClassEntity>) -> Unit)?) {
    val res = D2ItemDao.create7HeroClassesIfNeeded()
    TMUtils.runBlockInMainThread(LocalHeroClassesDispatch(completion, res))
}
