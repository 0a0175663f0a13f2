/*
 * Sets up the market release form for D4 listings. The price currency defaults to gold, the
 * price-type picker offers only gold, and tapping the related-item row does nothing. An image name
 * is chosen from the listing type before release is handed to the base class. Cells are bound by
 * the base class first, and this subclass then replaces only the click handlers of the normal
 * release cells.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import androidx.recyclerview.widget.RecyclerView

import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketCurrencyType
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketItemMainType
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketReleaseTabItem
import com.velvotec.tmuikit.fragment.TMAlertSheetDialog
import com.velvotec.tmuikit.fragment.TMIndexPath

class D4MarketRecordReleaseFragment: D2MarketRecordReleaseFragment {

    constructor(mainType: D2MarketItemMainType? = null, id: Int? = null, imageName: String? = null, config: Config? = null) : super(mainType, id, imageName, config) {
        // Gold is preset unless a config is passed whose enableDefaultBoolean is false, so calling
        // with no config at all still gets the gold default.
        if (config == null || config?.enableDefaultBoolean != false) {
            releaseData.priceType = D2MarketCurrencyType.GOLD
        }
    }

    override fun onBindingViewHolder(holder: RecyclerView.ViewHolder, indexPath: TMIndexPath, realPosition: Int) {
        // The base binding runs first, so the click blocks assigned below overwrite whatever the
        // base set on the same holder.
        super.onBindingViewHolder(holder, indexPath, realPosition)

        // An index past the end of displayCells skips the override and keeps the base binding as
        // is.
        val item = displayCells.getOrNull(indexPath.item) ?: return

        when (holder) {
            is D2MarketRecordNormalReleaseCell -> {
                when(item){
                    D2MarketReleaseTabItem.RelatedItem -> {
                        // 点击不做处理
                        holder.clickBlock = {

                        }
                    }
                    D2MarketReleaseTabItem.PriceType -> {
                        // The sheet lists only GOLD; picking it also clears priceRelatedItem and
                        // calls reloadData so the cells redraw from the updated releaseData.
                        holder.clickBlock = {
                            val items = arrayOf(D2MarketCurrencyType.GOLD)
                            
                            val sheetItems = items.map {
                                TMAlertSheetDialog.Item(it.localizedString()) {
                                    releaseData.priceType = it
                                    releaseData.priceRelatedItem = null
                                    reloadData()
                                }
                            }

                            TMAlertSheetDialog.show(this, sheetItems.toTypedArray())
                        }
                    }
                    else -> {

                    }
                }
            }
        }
    }

    override fun handleReleaseClick(complete: (success: Boolean) -> Unit) {
        // imageName must be set before super.handleReleaseClick so the base release sees it; other
        // main types keep whatever imageName already holds.
        when(releaseData.mainType) {
            D2MarketItemMainType.GoldD4 -> {
                imageName = "gold.png"
            }
            D2MarketItemMainType.KeyD4 -> {
                imageName = "key.png"
            }
            D2MarketItemMainType.IncenseD4 -> {
                imageName = "incense.png"
            }
            else -> {

            }
        }

        super.handleReleaseClick(complete)
    }

}
