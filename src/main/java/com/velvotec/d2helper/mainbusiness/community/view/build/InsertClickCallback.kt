/*
 * Forwards an insert click at the given item position to the build activity, with the stored
 * player type.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import com.velvotec.d2helper.mainbusiness.community.model.D2ItemPosition
import com.velvotec.d2helper.mainbusiness.community.model.D2PlayerType
import java.lang.ref.WeakReference

internal class InsertClickCallback(
    private val weakRef: WeakReference<D2BuildActivity>,
    private val playerType: D2PlayerType
) : (D2ItemPosition) -> Unit {
    override fun invoke(p: D2ItemPosition) {
        // If the weak reference has been cleared, this call does nothing.
        weakRef.get()?.handleInsertClicked(p, playerType)
    }
}
