/*
 * Turns a failed release update into completion(false, null, null) and discards both the error
 * code and the description.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

internal class SaveFailureCallback(
    private val completion: ((Boolean, String?, String?) -> Unit)?
) : (String?, String?) -> Unit {
    override fun invoke(code: String?, desc: String?) {
        completion?.invoke(false, null, null)
    }
}
