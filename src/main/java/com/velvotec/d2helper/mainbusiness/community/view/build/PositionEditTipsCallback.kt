/*
 * Forwards the start of tip editing for a specific item position to the build activity.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import com.velvotec.d2helper.mainbusiness.community.model.D2ItemPosition
import com.velvotec.d2helper.mainbusiness.community.model.D2PlayerType
import java.lang.ref.WeakReference

internal class PositionEditTipsCallback(
    private val weakRef: WeakReference<D2BuildActivity>,
    private val playerType: D2PlayerType
) : (D2ItemPosition) -> Unit {
    override fun invoke(p: D2ItemPosition) {
        // The argument order is player type first, then position, the reverse of the click
        // callbacks.
        weakRef.get()?.handlePositionEditTipsBegan(playerType, p)
    }
}
