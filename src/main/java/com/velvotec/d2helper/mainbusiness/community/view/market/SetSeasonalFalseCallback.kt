/*
 * Marks the release as not seasonal in releaseData, then reloads the fragment.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

internal class SetSeasonalFalseCallback(private val fragment : D2MarketRecordReleaseFragment) : Function0<Unit> {
    override fun invoke() {
        fragment.releaseData.seasonal = false
        fragment.reloadData()
    }
}
