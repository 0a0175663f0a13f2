/*
 * Shows and hides one shared loading dialog through companion functions. The show overloads skip
 * when it is already added or the FragmentManager has saved state or is destroyed, then add it
 * with showNow; dismiss acts only when it is attached, and dismissAfter schedules dismissal after
 * a delay.
 */
package com.velvotec.tmuikit.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.velvotec.tmuikit.R
import com.velvotec.tmutils.TMUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TMLoadingDialog(val msg: String = "") : DialogFragment() {

    companion object {
        /**
         * Created once on first use and built with no argument, so its label always shows the
         * default msg.
         */
        val shared: TMLoadingDialog by lazy {
            TMLoadingDialog()
        }

        fun show(activity: AppCompatActivity, tag: String?) {
            TMUtils.runBlockInMainThreadIfNeed {
                // showNow commits synchronously, so isAdded is already true for a later call and a
                // repeated show is ignored.
                if (shared.isAdded) return@runBlockInMainThreadIfNeed
                val fm = activity.supportFragmentManager
                // A transaction committed after state is saved throws, so the show is dropped, not
                // deferred.
                if (fm.isStateSaved || fm.isDestroyed) return@runBlockInMainThreadIfNeed
                shared.showNow(fm, tag)
            }
        }

        fun show(fragment: Fragment, tag: String?) {
            TMUtils.runBlockInMainThreadIfNeed {
                if (shared.isAdded) return@runBlockInMainThreadIfNeed
                val fm = fragment.childFragmentManager
                if (fm.isStateSaved || fm.isDestroyed) return@runBlockInMainThreadIfNeed
                shared.showNow(fm, tag)
            }
        }

        fun dismiss() {
            TMUtils.runBlockInMainThreadIfNeed {
                // With no parent fragment and no activity the dialog is not attached, so there is
                // nothing to dismiss.
                shared.parentFragment ?: shared.activity ?: return@runBlockInMainThreadIfNeed
                shared.dismissAllowingStateLoss()
            }
        }

        fun dismissAfter(seconds: Double, complete: (() -> Unit)? = null) {
            GlobalScope.launch {
                // Truncates: 1.5 seconds gives 1500 ms, 0.0004 gives 0.
                val mills = (seconds * 1000).toLong()
                delay(mills)
                TMUtils.runBlockInMainThread {
                    dismiss()
                    complete?.invoke()
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog?.setCanceledOnTouchOutside(false)
        val view = inflater.inflate(R.layout.tm_layout_loading_dialog, container)
        view.findViewById<TextView>(R.id.loadingLabel).run {
            text = msg
        }
        return view
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }
}
