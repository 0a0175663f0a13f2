/*
 * Result callback for an item-detail fetch that acts only when no entity was supplied at
 * construction.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.widget.Toast

import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.tmutils.TMLocalizedStringManager

import kotlin.jvm.functions.Function1

internal class ItemDetailResult(private val itemEntity: ItemEntity?,
                                      private val buildActivity: D2BuildActivity
): Function1<ItemEntity?, Unit> {
    override fun invoke(entity: ItemEntity?) {
        // When none was supplied, a fetched entity opens its detail screen and a null result shows
        // the network-error toast. When one was supplied, nothing happens.
        if (itemEntity === null && entity != null) {
            buildActivity.openItemDetail(entity)
        } else if (itemEntity === null && entity === null) {
            Toast.makeText(buildActivity, TMLocalizedStringManager.shared().localizedString("networkError2"), Toast.LENGTH_SHORT).show()
        }
    }
}
