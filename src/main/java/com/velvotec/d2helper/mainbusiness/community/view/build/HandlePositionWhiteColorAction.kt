/*
 * Reports a pick of the white color type to the build activity during editing, for one item
 * position and player type fixed at construction.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import com.velvotec.d2helper.mainbusiness.community.model.D2ItemPosition
import com.velvotec.d2helper.mainbusiness.community.model.D2PlayerType
import java.lang.ref.WeakReference

internal class HandlePositionWhiteColorAction(
    private val weakThis: WeakReference<D2BuildActivity>,
    private val position: D2ItemPosition,
    private val playerType: D2PlayerType
) : () -> Unit {
    override fun invoke() {
        // The color is always the literal "white"; if the weak reference is cleared, the call is
        // skipped.
        weakThis.get()?.handleItemColorTypeClickWhenEditing("white", position, playerType)
    }
}
