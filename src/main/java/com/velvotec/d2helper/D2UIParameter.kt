package com.velvotec.d2helper

/**
 * Colors are "#RRGGBB" strings; the home activity passes them to Color.parseColor, which throws on
 * a malformed value.
 */
class D2UIParameter : DXUIParameterProtocol{
    override fun getButtonColor(): String {
        // Tied to getNormalRedColor(), so changing the red also changes buttons.
        return getNormalRedColor()
    }

    override fun getBackgroundColorCard(): String {
        return "#171717"
    }

    override fun getBackgroundColorNormal(): String {
        return "#000000"
    }
    override fun getButtonTextColor(): String {
        return "#ECE0C8"
    }

    override fun getHomePageBarColor(): String {
        return "#1e1e1e"
    }

    override fun getNavigationItemColor(): String {
        return "#AA9877"
    }

    override fun getNavigationTextColor(): String {
        return "#F3E6D0"
    }

    override fun getNormalRedColor(): String {
        return "#AE4336"
    }

    /**
     * Same value as the home tab's selected color.
     */
    override fun getTextColorDark(): String {
        return "#FFCB8E"
    }

    override fun getTextColorNormal(): String {
        return "#AA9877"
    }
}
