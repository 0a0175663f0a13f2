/*
 * Marks the release as hardcore in releaseData, then reloads the fragment.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

internal class SetHardcoreTrueCallback(private val fragment: D2MarketRecordReleaseFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.releaseData.hardcore = true
        fragment.reloadData()
    }
}
