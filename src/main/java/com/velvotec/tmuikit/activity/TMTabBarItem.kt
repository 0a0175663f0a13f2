/*
 * Plain holder for a tab's display name, numeric id and icon.
 */
package com.velvotec.tmuikit.activity

import android.graphics.drawable.Drawable

class TMTabBarItem(val name: String, val id: Int, val icon: Drawable) {
}
