/*
 * Screen that asks the user to confirm deleting their account, then sends the delete request.
 * onCreate tints a warning image, styles the confirm button and sets up a dark navigation bar with
 * a back item that closes the screen. Tapping confirm opens a dialog, and its positive button
 * calls handleOnConfirmDeleteAccount. That method reads the locally stored user and sends the
 * request. On success it clears the local user and closes the screen about a second after a toast.
 * On failure it only shows a toast.
 */
package com.velvotec.tmuikit.activity.account

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat

import com.velvotec.tmuikit.R
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmuikit.activity.TMBaseActivity.TMNavigationItem
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmuikit.util.tm_renderColor
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TMAccountDeleteActivity : TMBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tm_account_delete)

        // Each early return keeps the layout on screen but skips all later setup, including the
        // navigation bar and back item.
        val warningImg: ImageView = findViewById(R.id.account_delete_img) ?: return
        val resources = resources
        if (resources == null) {
            return
        }
        val errorDrawable: Drawable? = ResourcesCompat.getDrawable(resources, R.drawable.error, null)
        warningImg.setImageDrawable(errorDrawable?.tm_renderColor(Color.parseColor("#ECE0C8")))

        val confirmButton: TextView = findViewById(R.id.account_delete_confirm) ?: return
        val shape = GradientDrawable()
        shape.setColor(Color.parseColor("#AE4336"))
        shape.cornerRadius = TMUIUtils.DPToPX(21.0f).toFloat()
        confirmButton.background = shape
        confirmButton.setOnClickListener {
            val builder = AlertDialog.Builder(this@TMAccountDeleteActivity, R.style.TMDialog)
            builder.setTitle("")
            builder.setMessage("是否确认删除账号？")
            // Only the positive button starts deletion. The negative button or cancelling just
            // dismisses the dialog.
            builder.setPositiveButton("确定") { _, _ ->
                this@TMAccountDeleteActivity.handleOnConfirmDeleteAccount()
            }
            builder.setNegativeButton("取消") { _, _ ->
            }
            builder.setOnCancelListener {
            }
            val dialog = builder.create()
            dialog.show()
        }

        setNavigationBarBackGroundColor(Color.parseColor("#11110F"))
        setNavigationBarTextColor(Color.parseColor("#F3E6D0"))
        setTitle("注销(删除)账号")
        val leftItemBack = TMNavigationItem(
            resources.getDrawable(R.drawable.back),
            Color.parseColor("#F3E6D0"),
            {
                finish()
            }
        )
        leftNavigationItems = (arrayOf(leftItemBack))
    }

    private fun handleOnConfirmDeleteAccount() {
        val userInfor = TMAccountDataUtils.getLocalUserInfo()
        if (userInfor == null) {
            Toast.makeText(this, "登录失效，请重新登录后重试", 0).show()
            return
        }
        TMAccountDataUtils.requestDeleteAccount(
            userInfor,
            {
                // Local user data is cleared before switching to the main thread for the toast.
                TMAccountDataUtils.deleteUserInfoLocal()
                TMUtils.runBlockInMainThread {
                    Toast.makeText(this@TMAccountDeleteActivity, "删除账号成功！", 0).show()
                    // The coroutine waits one second off the main thread so the success toast
                    // stays visible, then returns to the main thread to finish the activity.
                    GlobalScope.launch {
                        delay(1000);
                        TMUtils.runBlockInMainThread {
                            finish()
                        }
                    }
                }
            },
            { message, code ->
                TMUtils.runBlockInMainThread {
                    // When the failure callback gives a null message, a fixed fallback text is
                    // shown instead.
                    Toast.makeText(this@TMAccountDeleteActivity, message ?: "网络开小差，请稍后重试", 0).show()
                }
            }
        )
    }
}
