/*
 * Shows a full-screen dialog previewing one image, loaded from a URL through Glide or set directly
 * from a bitmap. The companion keeps one shared instance: show copies the source into it and
 * displays it at once, and dismiss or dismissAfter removes it. Because the instance is reused, url
 * and bitmap are set before onStart reads them. A show call made while the dialog is already added
 * is ignored and leaves the old image in place.
 */
package com.velvotec.tmuikit.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.velvotec.tmuikit.R
import com.velvotec.tmutils.TMUtils

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TMImagePreviewDialog : DialogFragment() {
    var url: String? = null
    var bitmap: Bitmap? = null
    
    companion object {
        val shared: TMImagePreviewDialog by lazy { TMImagePreviewDialog() }

        fun show(activity: AppCompatActivity,
                 url: String? = null,
                 bitmap: Bitmap? = null,
                 tag: String? = null) {
            if (shared.isAdded) return
            shared.url = url
            shared.bitmap = bitmap
            // showNow commits immediately, so the dialog is added before show returns and a second
            // call sees isAdded as true.
            shared.showNow(activity.supportFragmentManager, tag)
        }
        
        fun show(fragment: Fragment,
                 url: String? = null,
                 bitmap: Bitmap? = null,
                 tag: String? = null) {
            if (shared.isAdded) return
            shared.url = url
            shared.bitmap = bitmap
            shared.showNow(fragment.childFragmentManager, tag)
        }
        
        fun dismiss() {
            shared.dismissAllowingStateLoss()
        }
        
        fun dismissAfter(seconds: Long) {
            GlobalScope.launch {
                // Converts seconds to milliseconds, so passing 3 waits 3000 ms.
                delay(seconds * 1000)
                // The delay runs off the main thread, so the dismissal is posted back to it.
                TMUtils.runBlockInMainThread {
                    dismiss()
                }
            }
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        // Tapping outside the content closes the dialog, and the click listener in onStart also
        // closes it on any tap on the root view.
        dialog?.setCanceledOnTouchOutside(true)

        return inflater.inflate(R.layout.image_preview, container)
    }
    
    override fun onStart() {
        super.onStart()
        // Stretches the dialog window to fill the screen in both directions.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        
        // Stops without loading if the view or context is already gone.
        val view = view?.findViewById<ImageView>(R.id.preview_image) ?: return
        val context = context ?: return
        val url = url
        val bitmap = bitmap
        // A non-null url takes precedence, and the bitmap is used only when url is null. With
        // neither set, the image view stays empty.
        if (url != null) {
            Glide.with(context)
                .load(url)
                .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(view)
        } else if (bitmap !== null) {
            view.setImageBitmap(bitmap)
        }

        this.view?.setOnClickListener {
            this.dismissAllowingStateLoss()
        }
    }
}
