/*
 * Supplies a fixed dark palette of hex color strings for the DCore app type, which
 * DXUIParameterHelper selects. Each getter returns a constant that callers later parse with
 * tm_toColor.
 */
package com.velvotec.d2helper

class DXUIParameter : DXUIParameterProtocol {
    override val navigationItemColor: String
        get() = "#cebc86"
    /**
     * The bar color and the normal background share one value.
     */
    override val homePageBarColor: String
        get() = "#050b18"
    override val backgroundColorNormal: String
        get() = "#050b18"
    override val backgroundColorCard: String
        get() = "#181B24"
    override val normalRedColor: String
        get() = "#f42525"
    override val buttonColor: String
        get() = "#F4D144"
    override val buttonTextColor: String
        get() = "#000000"
    override val textColorNormal: String
        get() = "#9499A3"
    override val textColorDark: String
        get() = "#FFFFFF"
    override val navigationTextColor: String
        get() = "#FFFFFF"
}
