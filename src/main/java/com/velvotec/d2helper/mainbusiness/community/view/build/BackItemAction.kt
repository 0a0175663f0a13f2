/*
 * Action that closes the build screen by finishing D2BuildActivity when invoked.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

class BackItemAction(
	private val buildActivity: D2BuildActivity
) : () -> Unit {
	override fun invoke() {
		buildActivity.finish()
	}
}
