/*
 * Result callback for a runeword fetch. It opens the runeword screen on success and shows a
 * network-error toast when the entity is null.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.widget.Toast

import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity
import com.velvotec.tmutils.TMLocalizedStringManager

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Ref

internal class RunewordsResult(private val hasOpened: Ref.BooleanRef,
                                     private val buildActivity: D2BuildActivity
): Function2<RunewordsEntity?, Exception?, Unit> {
    override fun invoke(entity: RunewordsEntity?, e: Exception?) {
        // The shared flag is read when the callback runs, so once it is set true elsewhere, later
        // results are ignored. This callback never sets the flag itself.
        if (!hasOpened.element) {
            if (entity != null) {
                buildActivity.openRunewords(entity)
            } else {
                Toast.makeText(buildActivity, TMLocalizedStringManager.shared().localizedString("networkError2"), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
