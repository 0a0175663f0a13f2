/*
 * Declares the color strings that each app-type palette must provide. DXUIParameterHelper.shared
 * exposes the chosen palette, and callers convert its values with tm_toColor.
 */
package com.velvotec.d2helper

interface DXUIParameterProtocol {

    val navigationItemColor: String //导航栏item颜色
    val navigationTextColor: String //导航栏标题颜色
    val homePageBarColor: String //导航栏背景颜色
    val backgroundColorNormal: String //背景颜色
    val backgroundColorCard: String
    val normalRedColor: String
    val buttonColor: String
    val buttonTextColor: String

    val textColorNormal: String
    val textColorDark: String

}
