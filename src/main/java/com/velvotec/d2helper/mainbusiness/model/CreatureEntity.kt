/*
 * Maps one row of the creature table through LiteOrm annotations. The app supplies the primary key
 * id itself, and only nameId is stored; the ignored nameEntity lives in memory only.
 */
package com.velvotec.d2helper.mainbusiness.model

import com.litesuits.orm.db.annotation.Ignore
import com.litesuits.orm.db.annotation.PrimaryKey
import com.litesuits.orm.db.annotation.Table
import com.litesuits.orm.db.enums.AssignType
import com.velvotec.tmutils.utils.TMDBObject

@Table("creature")
class CreatureEntity: TMDBObject() {
    @PrimaryKey(AssignType.BY_MYSELF)
    var id: Int? = null
    var nameId: String? = null
    @Ignore
    var nameEntity: LocalizedStringEntity? = null
}
