/*
 * Deferred click action that asks the build activity to handle a yellow item-color choice for one
 * slot and player type, and does nothing once the weakly held activity is gone.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import com.velvotec.d2helper.mainbusiness.community.model.D2ItemPosition
import com.velvotec.d2helper.mainbusiness.community.model.D2PlayerType

import java.lang.ref.WeakReference

import kotlin.jvm.functions.Function0

internal class YellowCase(private val weakThis: WeakReference<D2BuildActivity>, private val position: D2ItemPosition, private val playerType: D2PlayerType): Function0<Unit> {
    override fun invoke() {
        weakThis.get()?.handleItemColorTypeClickWhenEditing("yellow", position, playerType)
    }
}
