/*
 * Gives fixed hex color strings for a dark theme through DXUIParameterProtocol. Each getter
 * returns a constant, except buttonColor, which reads normalRedColor.
 */
package com.velvotec.d2helper

class D2UIParameter : DXUIParameterProtocol{
    override val buttonColor: String get() {
        // Tied to normalRedColor, so changing the red also changes buttons.
        return normalRedColor
    }

    override val backgroundColorCard: String get() {
        return "#171717"
    }

    override val backgroundColorNormal: String get() {
        return "#000000"
    }
    override val buttonTextColor: String get() {
        return "#ECE0C8"
    }

    override val homePageBarColor: String get() {
        return "#1e1e1e"
    }

    override val navigationItemColor: String get() {
        return "#AA9877"
    }

    override val navigationTextColor: String get() {
        return "#F3E6D0"
    }

    override val normalRedColor: String get() {
        return "#AE4336"
    }

    /**
     * Uses the same value as D2HomeActivity.selectedColor; textColorNormal shares its value with
     * navigationItemColor.
     */
    override val textColorDark: String get() {
        return "#FFCB8E"
    }

    override val textColorNormal: String get() {
        return "#AA9877"
    }
}
