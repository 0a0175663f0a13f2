/*
 * Marks the release as not hardcore in releaseData, then reloads the fragment.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

internal class SetHardcoreFalseCallback(private val fragment : D2MarketRecordReleaseFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.releaseData.hardcore = false
        fragment.reloadData()
    }
}
