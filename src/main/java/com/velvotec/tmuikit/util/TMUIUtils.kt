/*
 * Static UI helpers built on the application held by TMUtils: drawable lookup, dp-to-pixel
 * conversion, screen size and a themed alert dialog. The metric helpers read the display metrics
 * of TMUtils.application and fall back to fixed values when it is null, so callers still get a
 * number before the application is set.
 */
package com.velvotec.tmuikit.util

import android.app.AlertDialog
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.TypedValue

import androidx.core.content.res.ResourcesCompat

import com.velvotec.tmuikit.R
import com.velvotec.tmutils.TMUtils

class TMUIUtils {

    companion object {
        /**
         * Returns null when no Resources are passed, and otherwise leaves the theme handling to
         * ResourcesCompat.
         */
        fun getDrawable(res: Resources?, id: Int, theme: Resources.Theme? = null): Drawable? {
            if (res != null) {
                return ResourcesCompat.getDrawable(res, id, theme)
            }
            return null
        }

        /*
        设备独立像素(dp)转屏幕像素(px)
         */
        fun DPToPX(dp: Float): Int {
            val displayMetrics = TMUtils.application?.resources?.displayMetrics ?: return 0
            // With null metrics the result is 0; the result is truncated, so 1.5 dp at
            // density 2.0 gives 3 px and 0.4 dp gives 0.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics).toInt()
        }

        /*
        屏幕宽
         */
        fun windowWidth(): Int {
            val displayMetrics = TMUtils.application?.resources?.displayMetrics
            // Falls back to 414 pixels when the application or its metrics are unavailable.
            return displayMetrics?.widthPixels ?: 414
        }

        /*
        屏幕高
         */
        fun windowHeight(): Int {
            val displayMetrics = TMUtils.application?.resources?.displayMetrics
            // Falls back to 768 pixels in the same case.
            return displayMetrics?.heightPixels ?: 768
        }

        /**
         * 显示提示信息弹出框
         * @param  title          弹出框标题
         * @param  msg            弹出框内容
         * @param  confirmText    确认按钮标题内容
         * @param  showCancel     是否显示取消按钮
         * @param  confirmBlock   点击确认后执行的Block
         */
        fun showCommonTipDialog(context: Context, title: String? = null, msg: String? = null, confirmText: String = "确定", showCancel: Boolean = true, confirmBlock: (() -> Unit)? = null) {
            // Uses the TMDialog style and shows the dialog at once; no reference is returned, so
            // the caller cannot dismiss it later.
            val builder = AlertDialog.Builder(context, R.style.TMDialog)
            if (title != null) {
                builder.setTitle(title)
            }
            if (msg != null) {
                builder.setMessage(msg)
            }
            // The positive button always appears, and confirmBlock runs only when it is tapped,
            // not on cancel or back.
            builder.setPositiveButton(confirmText) { _, _ ->
                confirmBlock?.invoke()
            }
            if (showCancel) {
                builder.setNegativeButton("取消") { _, _ ->

                }
            }
            builder.setOnCancelListener {

            }
            builder.create().show()
        }
    }
}
