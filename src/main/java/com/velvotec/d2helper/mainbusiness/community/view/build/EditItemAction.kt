/*
 * Action that passes an edit click to the build activity's handleEditClicked.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

class EditItemAction(
	private val buildActivity: D2BuildActivity
) : () -> Unit {
	override fun invoke() {
		buildActivity.handleEditClicked()
	}
}
