/*
 * Calls the wrapped hero-data handler with the same argument, unchanged.
 */
package com.velvotec.d2helper.mainbusiness.community.view.build

internal class SaveBlockForwarder(
    private val saveBlock: (String?) -> Unit
) : (String?) -> Unit {
    override fun invoke(data: String?) {
        saveBlock(data)
    }
}
