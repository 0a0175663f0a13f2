/*
 * Captures a save result (success flag, id, name) and gives it to the optional completion when
 * run; it does nothing if completion is null.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

internal class SaveCompletionAction(
    private val completion: ((Boolean, String?, String?) -> Unit)?,
    private val success: Boolean,
    private val id: String,
    private val name: String
) : () -> Unit {
    override fun invoke() {
        completion?.invoke(success, id, name)
    }
}
