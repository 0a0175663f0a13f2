/*
 * Maps one row of the item_subclass table with an id the caller supplies rather than a generated
 * one; isUISpecial decides from a cached flag first and otherwise from that id.
 */
package com.velvotec.d2helper.mainbusiness.model

import com.litesuits.orm.db.annotation.Ignore
import com.litesuits.orm.db.annotation.PrimaryKey
import com.litesuits.orm.db.annotation.Table
import com.litesuits.orm.db.enums.AssignType
import com.velvotec.tmutils.utils.TMDBObject

@Table("item_subclass")
class ItemSubclassEntity: TMDBObject() {
    @PrimaryKey(AssignType.BY_MYSELF)
    var id: String? = null
    var icon: String? = null
    var classId: String? = null
    var nameId: String? = null
    /**
     * Returns the cached private flag when it is set, otherwise checks the id against the fixed
     * list in the companion; with neither set it returns false, e.g. id "runes" gives true and
     * "swords" gives false.
     */
    fun isUISpecial(): Boolean {
        this.isUISpecial?.let {
            return it
        }
        this.id?.let {
            return isUISpecial(it)
        }
        return false
    }
    @Ignore // 本地
    private var isUISpecial: Boolean? = null
    @Ignore // 本地
    var name: LocalizedStringEntity? = null
    var updateTime: Long? = null

    companion object {

        fun isUISpecial(id: String): Boolean {
            return (id == "rings")
                    || (id == "amulets")
                    || (id == "runes")
                    || (id == "jewels")
                    || (id == "charms")
        }

    }
}
