/*
 * Maps the runewords table with an integer id the caller supplies; name, info and stuff are stored
 * only as string ids, and those LocalizedStringEntity fields plus runesList are @Ignore, so all of
 * them are null after a plain load.
 */
package com.velvotec.d2helper.mainbusiness.model

import com.litesuits.orm.db.annotation.Ignore
import com.litesuits.orm.db.annotation.PrimaryKey
import com.litesuits.orm.db.annotation.Table
import com.litesuits.orm.db.enums.AssignType
import com.velvotec.tmutils.utils.TMDBObject

import java.util.ArrayList

@Table("runewords")
class RunewordsEntity: TMDBObject() {
    @PrimaryKey(AssignType.BY_MYSELF)
    var id: Int? = null
    var updateTime: Long? = null
    var nameId: String? = null // 名称
    @Ignore // 本地
    var name: LocalizedStringEntity? = null
    var infoId: String? = null
    @Ignore // 本地
    var info: LocalizedStringEntity? = null
    var stuffId: String? = null // 可用部件
    @Ignore // 本地
    var stuff: LocalizedStringEntity? = null
    var runeNums: String? = null // 符文数量
    var runeIds: String? = null // 符文id
    var commentCount: Int? = null
    @Ignore
    var runesList: ArrayList<ItemEntity>? = null
}
