/*
 * Reports a successful release update to completion with the newly returned id, which may be null,
 * and the captured name.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

internal class SaveNewIdCallback(
    private val completion: ((Boolean, String?, String?) -> Unit)?,
    private val name: String
) : (String?) -> Unit {
    override fun invoke(newId: String?) {
        completion?.invoke(true, newId, name)
    }
}
