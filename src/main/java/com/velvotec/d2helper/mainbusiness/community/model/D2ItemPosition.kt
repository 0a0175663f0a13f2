/*
 * Lists equipment slots, each tied to the lowercase rawValue string that TMEnumBase requires, not
 * the enum name.
 */
package com.velvotec.d2helper.mainbusiness.community.model

import com.velvotec.tmutils.extension.TMEnumBase

enum class D2ItemPosition(override val rawValue: String): TMEnumBase<String> {
    MainHand("mainhand"),
    OffHand("offhand"),
    Head("head"),
    Torsor("torsor"),
    Hands("hands"),
    Waist("waist"),
    Feet("feet"),
    Neck("neck"),
    LFinger("lfinger"),
    RFinger("rfinger")
}
