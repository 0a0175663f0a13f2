/*
 * Tells the build activity that tip editing began for the stored player type; no item position is
 * involved.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import com.velvotec.d2helper.mainbusiness.community.model.D2PlayerType
import java.lang.ref.WeakReference

internal class EditTipsBeganAction(
    private val weakRef: WeakReference<D2BuildActivity>,
    private val playerType: D2PlayerType
) : () -> Unit {
    override fun invoke() {
        // Does nothing once the activity is gone.
        weakRef.get()?.handleEditTipsBegan(playerType)
    }
}
