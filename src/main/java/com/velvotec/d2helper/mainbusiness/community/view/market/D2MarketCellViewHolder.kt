/*
 * Binds one market listing to a RecyclerView cell. The constructor looks up every child view once
 * and styles the rounded backgrounds. set fills the name, type, description, price, author, date,
 * image and the seasonal and hardcore badges from a D2MarketRecord, while setGameMode drives its
 * own label. A tap on the cell runs whatever clickBlock holds at that moment.
 */
package com.velvotec.d2helper.mainbusiness.community.view.market

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketCurrencyType
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketItemMainType
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketItemSubType
import com.velvotec.d2helper.mainbusiness.community.model.market.D2MarketRecord
import com.velvotec.tmutils.TMDateUtils
import com.velvotec.tmutils.TMUtils

open class D2MarketCellViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.imageView)
    val nameLabel: TextView = itemView.findViewById(R.id.nameLabel)
    val descLabel: TextView = itemView.findViewById(R.id.descLabel)
    val priceLabel: TextView = itemView.findViewById(R.id.priceLabel)
    val authorLabel: TextView = itemView.findViewById(R.id.authorLabel)
    val typeLabel: TextView = itemView.findViewById(R.id.typeLabel)
    val dateLabel: TextView = itemView.findViewById(R.id.dateLabel)
    val seasonalLabel: TextView = itemView.findViewById(R.id.seasonalLabel)
    val hardcoreLabel: TextView = itemView.findViewById(R.id.hardcoreLabel)
    val gameModeLabel: TextView = itemView.findViewById(R.id.gameModeLabel)
    /**
     * It is read when the tap happens rather than captured at construction, so a new value set on
     * rebinding takes effect at once; null makes taps do nothing.
     */
    var clickBlock: (() -> Unit)? = null

    init {
        itemView.background = GradientDrawable().apply {
            var colorStr = DXUIParameterHelper.shared.backgroundColorCard
            // Color.parseColor throws IllegalArgumentException if the shared card colour string is
            // not a valid colour.
            setColor(Color.parseColor(colorStr))
            cornerRadius = 25f
        }
        seasonalLabel.background = GradientDrawable().apply {
            var colorStr = "#FF8C00" // 深橙色
            setColor(Color.parseColor(colorStr))
            cornerRadius = 14f
        }
        hardcoreLabel.background = GradientDrawable().apply {
            var colorStr = "#AE4336" // 深红色
            setColor(Color.parseColor(colorStr))
            cornerRadius = 14f
        }

        itemView.setOnClickListener {
            clickBlock?.invoke()
        }
    }


    fun setGameMode(text: String?) {
        gameModeLabel.text = text ?: ""
        // INVISIBLE rather than GONE keeps the label's space, so the cell layout does not shift
        // between modes.
        gameModeLabel.visibility = if (text === null) View.INVISIBLE else View.VISIBLE
    }

    fun set(record: D2MarketRecord) {
        val isName = record.name.length > 0
        val isDesc = record.desc?.isNotBlank() ?: false
        // A blank but non-empty name still wins here; the nameLabel line below then falls back to
        // the type text.
        val name = if (isName) record.name else record.desc ?: ""
        val type = TMUtils.safeInitRawValueEnum<D2MarketItemMainType>(record.mainType)
        // An unmatched main type shows as Other, and the trailing space stays when no sub type
        // resolves, e.g. main type text X with no sub type gives a type label of "X ".
        val typeStr = (type ?: D2MarketItemMainType.Other).localizedString() + " "
        var subTypeStr = TMUtils.safeInitRawValueEnum<D2MarketItemSubType>(record.subType ?: "")?.localizedString() ?: ""
        subTypeStr = typeStr + subTypeStr
        typeLabel.text = subTypeStr
        nameLabel.text = if (name.isNotBlank()) name else subTypeStr
        // An unmatched main type falls back to -1, which as an ARGB int is opaque white.
        nameLabel.setTextColor(type?.color() ?: -1)
        if (isDesc) {
            descLabel.text = record.desc
            descLabel.visibility = View.VISIBLE
        } else {
            descLabel.visibility = View.GONE
        }

        // valueOf throws IllegalArgumentException for any priceType that is not an exact constant
        // name. That case becomes null and leaves the price empty, so the label shows only its
        // prefix.
        val type2 = try {
            D2MarketCurrencyType.valueOf(record.priceType)
        } catch (e: Exception) {
            null
        }
        val price = when (type2) {
            // Runes and gems show their own name with the count, e.g. priceTypeName N and
            // priceCount 3 give "N × 3". Gold uses the currency's localized name instead.
            D2MarketCurrencyType.RUNE -> (record.priceTypeName ?: "") + " \u00D7 ${record.priceCount}"
            D2MarketCurrencyType.GEM -> (record.priceTypeName ?: "") + " \u00D7 ${record.priceCount}"
            D2MarketCurrencyType.GOLD -> (D2MarketCurrencyType.GOLD.localizedString()) + " \u00D7 ${record.priceCount}"
            else -> ""
        }
        priceLabel.text = "交换: $price"

        // Prefers the author info's battle tag, then the plain author field, then a fixed
        // placeholder.
        authorLabel.text = record.authorInfo.battleTag ?: record.author ?: "昵称审核中"
        dateLabel.text = TMDateUtils.timeIntervalToDisplayRecently(record.updateTime)

        val imageUrl = record.imageUrl
        if (imageUrl != null) {
            val requestOptions = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
            Glide.with(itemView.context).load(imageUrl).apply(requestOptions).into(imageView)
        } else {
            // Clearing cancels any load still pending from the record this recycled holder showed
            // before, which could otherwise land on the image after it was emptied.
            Glide.with(itemView.context).clear(imageView)
            imageView.setImageDrawable(null)
        }

        // INVISIBLE keeps badge positions stable across rows.
        seasonalLabel.visibility = if (record.seasonal) View.VISIBLE else View.INVISIBLE
        hardcoreLabel.visibility = if (record.hardcore) View.VISIBLE else View.INVISIBLE
    }

}
