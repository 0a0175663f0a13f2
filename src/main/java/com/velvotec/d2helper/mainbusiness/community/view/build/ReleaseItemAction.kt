/*
 * Runs the build activity's release handler and holds the activity directly.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

internal class ReleaseItemAction(
    private val owner: D2BuildActivity
) : () -> Unit {
    override fun invoke() {
        owner.handleReleaseClicked()
    }
}
