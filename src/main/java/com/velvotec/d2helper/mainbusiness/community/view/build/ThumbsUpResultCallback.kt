/*
 * Applies a thumbs-up outcome to the activity: a cancel clears the thumbed state in both the flag
 * and the UI, and otherwise sets it.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

internal class ThumbsUpResultCallback(
    private val owner: D2BuildActivity,
    private val isCancel: Boolean
) : (Boolean) -> Unit {
    override fun invoke(s: Boolean) {
        owner.isThumbUp = !isCancel
        owner.setThumbsUpUIThumbed(!isCancel)
    }
}
