/*
 * Runs the build activity's save handler and holds the activity directly.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

internal class SaveItemAction(
    private val owner: D2BuildActivity
) : () -> Unit {
    override fun invoke() {
        owner.handleSaveClicked()
    }
}
