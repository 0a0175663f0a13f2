/*
 * Turns a fetched remote build into an Intent that opens D2BuildActivity in RecRead mode. It hands
 * complete that Intent, or null when nothing was fetched.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

import android.content.Context
import android.content.Intent

import com.velvotec.d2helper.mainbusiness.community.model.D2ComRequestUtils

class RecBDStartIntentCallback(
	private val complete: (Intent?) -> Unit,
	private val context: Context,
	private val id: Int
) : (D2ComRequestUtils.Companion.RemoteBuild?) -> Unit {
	override fun invoke(rbd: D2ComRequestUtils.Companion.RemoteBuild?) {
		if (null == rbd) {
			complete(null)
		} else {
			complete(Intent(context, D2BuildActivity::class.java).apply {
				putExtra("actionType", "RecRead")
				// The id arrives as an Int but is sent as a String.
				putExtra("id", id.toString())
				putExtra("title", rbd.name)
				putExtra("heroIndex", rbd.heroIndex)
				putExtra("playerEncodedStr", rbd.player)
				putExtra("petEncodedStr", rbd.pet)
				putExtra("skillInitialEncodedStr", rbd.skill)
			})
		}
	}
}
