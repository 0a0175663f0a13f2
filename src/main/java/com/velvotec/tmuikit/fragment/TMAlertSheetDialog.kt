/*
 * Shows an action-sheet dialog built on one shared DialogFragment instance. Callers use the
 * companion show overloads, which store items and config on that instance and attach it
 * synchronously. onViewCreated then reads them to set the title, add one 44dp row per item, and
 * tint the cancel label, using a default Config when none was given. Tapping the root view or any
 * row dismisses the sheet. dismissAfter dismisses it from a coroutine after a delay.
 */
package com.velvotec.tmuikit.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.velvotec.tmuikit.R
import com.velvotec.tmuikit.util.TMUIUtils
import com.velvotec.tmutils.TMUtils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TMAlertSheetDialog: DialogFragment() {
    companion object {
        fun show(activity: AppCompatActivity, items: Array<Item>, config: Config? = null, tag: String? = null) {
            // Only one instance exists, so a call made while it is attached is ignored, and that
            // call's items and config are dropped.
            if (shared.isAdded) { return }

            // Items and config must be assigned before showNow, because onViewCreated reads them
            // during that call.
            shared.items = items
            shared.config = config
            // showNow commits synchronously, so isAdded is already true when this returns and
            // guards the next call.
            shared.showNow(activity.supportFragmentManager, tag)
        }

        fun show(fragment: Fragment, items: Array<Item>, config: Config? = null, tag: String? = null) {
            if (shared.isAdded) { return }

            shared.items = items
            shared.config = config
            // This overload uses the child fragment manager, so the sheet is hosted by that
            // fragment rather than the activity.
            shared.showNow(fragment.childFragmentManager, tag)
        }

        fun dismiss() {
            // Allowing state loss lets this run after the host has saved its state without
            // throwing.
            shared.dismissAllowingStateLoss()
        }

        fun dismissAfter(seconds: Long) {
            // GlobalScope.launch with no dispatcher runs off the main thread. For example, seconds
            // = 3 waits 3000 ms before the dismiss is handed to the main thread.
            GlobalScope.launch {
                delay(seconds * 1000)
                TMUtils.runBlockInMainThread {
                    dismiss()
                }
            }
        }

        /**
         * It is created lazily once and reused by every show call, so items and config keep their
         * values between shows until they are overwritten.
         */
        val shared by lazy { TMAlertSheetDialog() }
    }

    //configuration
    var config: Config? = null
    /**
     * With no items, only the title and cancel parts of the layout are shown.
     */
    var items = arrayOf<Item>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.apply {
            window?.apply {
                // The color string is parsed on each view creation and fills the dialog window's
                // background.
                setBackgroundDrawable(ColorDrawable(Color.parseColor("#32000000")))
            }
            setCanceledOnTouchOutside(true)
        }
        return inflater.inflate(R.layout.tm_alert_sheet, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null config falls back to default colors and no title.
        val config = config ?: Config()

        // Taps that reach the root view, such as those outside the sheet's content, dismiss the
        // dialog.
        view.setOnClickListener {
            dismissAllowingStateLoss()
        }

        //limit scrollview size
        val scrollView = view.findViewById<ScrollView>(R.id.tm_alertSheet_scrollView) ?: return
        (scrollView.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            // The scroll area is capped at 60% of window height, so a 2000 px window caps it at
            // 1200 px and longer lists scroll.
            matchConstraintMaxHeight = (TMUIUtils.windowHeight() * 0.6).toInt()
        }

        //setup container view
        val container = view.findViewById<LinearLayout>(R.id.tm_alertSheet_scroll_container) ?: return
        // Setup stops here if the fragment is no longer attached to a context.
        val context = context ?: return

        val titleLabel = view.findViewById<TextView>(R.id.tm_alertSheet_title_label)
        config.titleItem.let { item->
            if (item == null) {
                titleLabel?.visibility = View.GONE
                // With no title there is no top padding, only a 6dp gap at the bottom.
                scrollView.setPadding(0, 0, 0, TMUIUtils.DPToPX(6f))
            } else {
                titleLabel?.visibility = View.VISIBLE
                titleLabel?.text = item.name
                titleLabel?.setBackgroundColor(config.backgroundColor)
                titleLabel?.setTextColor(item.color ?: Color.GRAY)
                scrollView.setPadding(0, TMUIUtils.DPToPX(2f), 0, TMUIUtils.DPToPX(6f))
            }
        }

        //consume tap event
        titleLabel.setOnClickListener { }

        // This color shows through the padding and the 1dp bottom margins between rows, which act
        // as dividers.
        scrollView.setBackgroundColor(config.splitColor)

        //generate buttons
        val generateTextView = {
            TextView(context).apply {
                gravity = Gravity.CENTER
                textSize = 16f
                setBackgroundColor(config.backgroundColor)
            }
        }

        // Rows are added in array order.
        for (item in items) {
            val tv = generateTextView()
            tv.text = item.name
            tv.setTextColor(item.color ?: Color.BLACK)
            tv.setOnClickListener {
                // The dialog is dismissed before the item's callback is handed to the main thread.
                dismissAllowingStateLoss()
                TMUtils.runBlockInMainThread {
                    item.onClickBlock?.invoke()
                }
            }
            container.addView(tv, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TMUIUtils.DPToPX(44f)).apply {
                bottomMargin = TMUIUtils.DPToPX(1f)
            })
        }

        val cancelLabel = view.findViewById<TextView>(R.id.tm_alertSheet_cancel_label) ?: return
        cancelLabel.setBackgroundColor(config.backgroundColor)
        // The cancel label is only colored here.
        cancelLabel.setTextColor(config.cancelColor)
    }

    override fun onStart() {
        super.onStart()
        // Stretching the window to full screen lets the root view cover the screen and receive
        // outside taps.
        dialog?.window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
    }

    class Config(val backgroundColor: Int = Color.WHITE, val splitColor: Int = Color.parseColor("#F7F7F7"), val cancelColor: Int = Color.BLACK, val titleItem: Item? = null)
    /**
     * A null color gives black text for rows and gray text for the title.
     */
    class Item(val name: String, val color: Int? = null, val onClickBlock: (()->Unit)? = null)
}
