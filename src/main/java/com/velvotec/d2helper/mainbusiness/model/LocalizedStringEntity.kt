/*
 * Holds one text per row of localized_string, with one column for each supported language;
 * setValue and value map a TMLanguage to its matching column, and the companion loads a row by id
 * or falls back to an empty entity.
 */
package com.velvotec.d2helper.mainbusiness.model

import com.litesuits.orm.db.annotation.PrimaryKey
import com.litesuits.orm.db.annotation.Table
import com.litesuits.orm.db.enums.AssignType
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager
import com.velvotec.tmutils.utils.TMDBObject
import com.velvotec.tmutils.utils.TMLiteOrmUtils

@Table("localized_string")
class LocalizedStringEntity: TMDBObject() {
    @PrimaryKey(AssignType.BY_MYSELF)
    var id: String? = null
    var en_US: String? = null
    var zh_CN: String? = null
    var zh_TW: String? = null
    var ko_KR: String? = null
    /**
     * Passing null clears only the column for that language; the other columns are left untouched.
     */
    fun setValue(value: String?, language: TMLanguage) {
        when (language) {
            TMLanguage.ChineseS -> {
                this.zh_CN = value
            }
            TMLanguage.ChineseT -> {
                this.zh_TW = value
            }
            TMLanguage.EnglishUS -> {
                this.en_US = value
            }
            TMLanguage.Korean -> {
                this.ko_KR = value
            }
        }
    }
    /**
     * Defaults to the user's language from TMRegionManager and returns null when that column was
     * never filled, e.g. a row holding only en_US gives null when read as Korean.
     */
    fun value(language: TMLanguage = TMRegionManager.shared().userLanguage()): String? {
        return when (language) {
            TMLanguage.ChineseS -> {
                this.zh_CN
            }
            TMLanguage.ChineseT -> {
                this.zh_TW
            }
            TMLanguage.EnglishUS -> {
                this.en_US
            }
            TMLanguage.Korean -> {
                this.ko_KR
            }
        }
    }

    companion object {
        // 根据ID查询，如果没有找到，返回一个新的实体
        fun queryByIdOrCreateNew(id: String?): LocalizedStringEntity {
            id ?: run {
                return LocalizedStringEntity()
            }
            val result = TMLiteOrmUtils.queryById(id, LocalizedStringEntity::class.java)
            result?.let {
                return it
            }
            return LocalizedStringEntity()
        }
    }
}
