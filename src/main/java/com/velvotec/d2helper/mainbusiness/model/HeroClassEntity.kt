/*
 * Maps one row of the hero_class table through LiteOrm annotations. The app supplies the String id
 * itself, and only nameId is stored; the ignored name lives in memory only.
 */
package com.velvotec.d2helper.mainbusiness.model

import com.litesuits.orm.db.annotation.Ignore
import com.litesuits.orm.db.annotation.PrimaryKey
import com.litesuits.orm.db.annotation.Table
import com.litesuits.orm.db.enums.AssignType
import com.velvotec.tmutils.utils.TMDBObject

@Table("hero_class")
class HeroClassEntity: TMDBObject() {
    @PrimaryKey(AssignType.BY_MYSELF)
    var id: String? = null
    var nameId: String? = null
    @Ignore
    var name: LocalizedStringEntity? = null
}
