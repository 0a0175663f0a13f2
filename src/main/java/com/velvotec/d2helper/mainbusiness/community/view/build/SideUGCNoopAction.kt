/*
 * An action that does nothing when invoked, usable wherever an action is required.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

object SideUGCNoopAction : () -> Unit {
	override fun invoke() {
	}
}
