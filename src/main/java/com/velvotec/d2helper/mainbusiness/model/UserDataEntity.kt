/*
 * Maps one row of the user_data table through LiteOrm annotations. The app sets the String id
 * itself, and mainId and subId are kept as their own columns beside the data text and update time.
 */
package com.velvotec.d2helper.mainbusiness.model

import com.litesuits.orm.db.annotation.PrimaryKey
import com.litesuits.orm.db.annotation.Table
import com.litesuits.orm.db.enums.AssignType
import com.velvotec.tmutils.utils.TMDBObject

/**
 * A user's own saved data (skill plans, builds): one row per "<mainId>-<subId>", the data as JSON text.
 */
@Table("user_data")
class UserDataEntity: TMDBObject() {
    @PrimaryKey(AssignType.BY_MYSELF)
    var id: String? = null
    var mainId: String? = null
    var subId: String? = null
    var dataStr: String? = null
    var updateTime: Long? = null
}
