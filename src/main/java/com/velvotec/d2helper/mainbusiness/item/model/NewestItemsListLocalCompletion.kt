/*
 * Main-thread task that gives the locally read color sets to localCompletionHandler; with a null
 * handler the local result goes unreported.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao.Companion.ColorSet

internal class NewestItemsListLocalCompletion(private val localCompletionHandler: ((ArrayList<ColorSet>) -> Unit)?, private val localItems: ArrayList<ColorSet>) : () -> Unit {
    override fun invoke() {
        localCompletionHandler?.invoke(localItems)
    }
}
