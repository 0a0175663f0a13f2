/*
 * Stores the chosen platform in the fragment's release data, then calls reloadData on the
 * fragment.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketPlatform

class PlatformSelectAction(private val fragment: D2MarketRecordReleaseFragment,
                           private val platform: D2MarketPlatform): () -> Unit {

    override fun invoke() {

        fragment.releaseData.platform = platform

        fragment.reloadData()
    }
}
