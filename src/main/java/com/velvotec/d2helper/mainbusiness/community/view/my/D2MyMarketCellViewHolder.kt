/*
 * Reuses the market cell layout but shows a record's state in its author label, coloured by that
 * state.
 */
package com.velvotec.d2helper.mainbusiness.community.view.my

import android.view.View

import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketRecordState
import com.velvotec.d2helper.mainbusiness.community.view.market.D2MarketCellViewHolder
import com.velvotec.tmutils.extension.TMEnumBase

class D2MyMarketCellViewHolder(itemView: View) : D2MarketCellViewHolder
(itemView)
{
    fun setState(state: String)
    {
        // The string is matched against each state's rawValue; when none matches, the method
        // returns and the label keeps its previous text and colour.
        val marketState = D2MarketRecordState.values().firstOrNull {
            (it as? TMEnumBase<*>)?.rawValue == state
        } ?: return
        authorLabel.setTextColor(marketState.textColor())
        authorLabel.text = marketState.localizedString()
    }
}
