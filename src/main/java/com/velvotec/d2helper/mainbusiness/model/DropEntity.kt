/*
 * Maps one row of the drop_information table through LiteOrm annotations; only the creature,
 * difficulty and item ids are stored columns, while the matching @Ignore objects are not persisted
 * and stay null after a plain load.
 */
package com.velvotec.d2helper.mainbusiness.model

import com.litesuits.orm.db.annotation.Ignore
import com.litesuits.orm.db.annotation.PrimaryKey
import com.litesuits.orm.db.annotation.Table
import com.litesuits.orm.db.enums.AssignType
import com.velvotec.tmutils.utils.TMDBObject

@Table("drop_information")
class DropEntity: TMDBObject() {
    /**
     * The key is assigned by auto-increment when the row is saved, so new entities can leave it
     * null.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    var id: Int? = null
    @Ignore // 本地
    var creature: CreatureEntity? = null
    var creatureId: Int? = null
    @Ignore // 本地
    var difficulty: DifficultyEntity? = null
    var difficultyId: Int? = null
    var rate: String? = null
    @Ignore // 本地
    var item: ItemEntity? = null
    var itemId: Int? = null
}
