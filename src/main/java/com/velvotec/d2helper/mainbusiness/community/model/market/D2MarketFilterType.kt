/*
 * Maps each filter to its snake_case key in value. Blank lines split the entries into groups.
 */
package com.velvotec.d2helper.mainbusiness.community.model.market

enum class D2MarketFilterType(val value: String) {
    MainType("main_type"),
    SubType("sub_type"),
    RelatedId("related_id"),
    PriceType("price_type"),

    PlatForm("platform"),
    State("state"),
    Seasonal("seasonal"),
    Hardcore("hardcore"),

    TMId("tm_id")
}
