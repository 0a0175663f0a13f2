/*
 * Holds one marketplace listing as a mutable, Java-serializable record and builds the full URL of
 * its image. imageUrl leaves absolute links untouched. Otherwise it prefixes the stored file name
 * with one of two hosts, chosen by whether mainType maps to a D2MarketItemMainType that supports
 * images.
 */
package com.velvotec.d2helper.mainbusiness.community.model.market

import com.velvotec.d2helper.mainbusiness.ugc.D2UGCUser
import com.velvotec.d2helper.utils.iconURLHost
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.utils.TMHTTPClientManager

import java.io.Serializable

/**
 * Serializing a record also serializes authorInfo, so D2UGCUser must itself be serializable, or
 * writing the record fails at runtime.
 */
class D2MarketRecord(
    var id: Int,                     // 物品记录ID
    var desc: String?,              // 物品描述
    var state: String,               // 是否上架
    var platform: String,                // 平台(PC,PS,XBOX,NS)
    var author: String?,             // 物品发布者
    var authorInfo: D2UGCUser,        // 物品发布者信息
    var image: String?,              // 图片名称
    var mainType: String,           // 物品一级分类
    var subType: String?,           // 物品二级分类
    var relatedId: Int?,            // 具体物品的ID
    var priceType: String,        // 价格分类
    var priceRelatedId: Int?,       // 具体价格ID
    var priceTypeName: String?,    // 价格名称
    var priceCount: Int,             // 价格的数量
    var roomInfo: String?,          // 联系方式
    var tmId: String,            // D2H用户的标示ID
    var updateTime: Long,         // 更新时间
    var createTime: Long,         // 上架时间
    var thirdUrl: String?,          // 在第三方交易的链接
    var name: String,                // 物品名称
    var seasonal: Boolean,           // 是否为赛季物品
    var hardcore: Boolean,         // 是否为专家难度物品
    var gameMode: String

) : Serializable {

    val imageUrl: String? get() {
        val rawParam = this.image ?: return null
        var result = rawParam
        // A mainType that matches no D2MarketItemMainType gives null here and is handled like a
        // type without image support.
        val mainItemType = TMUtils.safeInitRawValueEnum<D2MarketItemMainType>(this.mainType)
        if (!result.startsWith("http")) {
            if (mainItemType != null && mainItemType.supportImage()) {
                // The host is joined without a separator, so it must end with a slash. For image
                // "a.png", the result is cosHost + "market-img/d2/a.png".
                result = D2MarketReqMrg.cosHost + "market-img/d2/$result"
            } else {
                result = TMHTTPClientManager.iconURLHost + "resources/d2/$result"
            }
        }
        return result
    }


}
