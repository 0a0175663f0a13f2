/*
 * Receives the comment count, shows it on the side panel and caches it on the build activity.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import com.velvotec.d2helper.mainbusiness.ugc.D2UGCSidePanel

class SideUGCCommentCountCallback(
	private val sidePanel: D2UGCSidePanel,
	private val buildActivity: D2BuildActivity
) : (Int) -> Unit {
	override fun invoke(count: Int) {
		sidePanel.setNum(null, count)
		buildActivity.commentCount = count
	}
}
