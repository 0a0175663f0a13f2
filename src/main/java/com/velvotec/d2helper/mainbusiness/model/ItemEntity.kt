/*
 * Maps one row of the item table through LiteOrm annotations, with the integer id supplied by the
 * app. The stored columns are the plain fields, including the key strings nameId, baseNameId,
 * infoId, subclassId and setId. The fields marked ignored (name, baseName, info, subclass, set)
 * are never written to the table and exist only in memory.
 */
package com.velvotec.d2helper.mainbusiness.model

import com.litesuits.orm.db.annotation.Ignore
import com.litesuits.orm.db.annotation.PrimaryKey
import com.litesuits.orm.db.annotation.Table
import com.litesuits.orm.db.enums.AssignType
import com.velvotec.tmutils.utils.TMDBObject

@Table("item")
class ItemEntity: TMDBObject() {
    @PrimaryKey(AssignType.BY_MYSELF)
    var id: Int? = null
    var color: String? = null
    var level: Int? = null
    var icon: String? = null
    var subclassId: String? = null
    var specialHeroId: String? = null
    var setId: Int? = null
    var nameId: String? = null
    @Ignore
    var name: LocalizedStringEntity? = null
    var baseNameId: String? = null
    @Ignore
    var baseName: LocalizedStringEntity? = null
    var infoId: String? = null
    @Ignore
    var info: LocalizedStringEntity? = null
    var sign: String? = null
    var commentCount: Int? = null
    var updateTime: Long? = null
    @Ignore
    var subclass: ItemSubclassEntity? = null
    @Ignore
    var set: ItemSetEntity? = null
}
