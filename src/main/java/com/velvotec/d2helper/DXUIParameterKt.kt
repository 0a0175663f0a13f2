/*
 * Parses a hex color string, such as a palette value, into an ARGB int; Color.parseColor throws on
 * an unrecognized format.
 */
@file:JvmName("DXUIParameterKt")

package com.velvotec.d2helper

import android.graphics.Color

fun String.tm_toColor (): Int {
   return Color.parseColor(this)
}
