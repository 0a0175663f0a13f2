/*
 * Maps one row of the version_control table through LiteOrm annotations. The app sets the String
 * id itself, and sign is the only other stored column.
 */
package com.velvotec.d2helper.mainbusiness.model

import com.litesuits.orm.db.annotation.Ignore
import com.litesuits.orm.db.annotation.PrimaryKey
import com.litesuits.orm.db.annotation.Table
import com.litesuits.orm.db.enums.AssignType
import com.velvotec.tmutils.utils.TMDBObject

/** The sign last synced for one kind of data in one language; id is "<signId>-<lang>". */
@Table("version_control")
class VersionControlEntity: TMDBObject() {
    @PrimaryKey(AssignType.BY_MYSELF)
    var id: String? = null
    var sign: String? = null
}
