/*
 * Closes the hosting activity when invoked with true; a false argument leaves everything as it is.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

internal class ConfigureTitleBarItemCallback(private val fragment: D2MarketRecordReleaseFragment) : Function1<Boolean, Unit> {
    override fun invoke(p1: Boolean) {
        if (p1) {
            fragment.activity?.finish()
        }
    }
}
