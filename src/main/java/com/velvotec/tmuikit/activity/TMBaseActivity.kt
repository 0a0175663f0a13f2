/*
 * Base activity that puts a custom layout in the support action bar and builds right and left rows
 * of navigation buttons from item arrays each time they are assigned. The title in that bar can be
 * bound to a localized key: an observer registered with TMRegionManager rewrites it, and onStop
 * unregisters it. A full-screen loading overlay can be shown over a given parent and hidden again.
 * A static map keeps values per activity class under "className#innerKey" codes, and onDestroy
 * drops the group for that class. Because the bar exists only after onCreate runs
 * configureNavigationBar, item arrays and title calls made before then change nothing in the bar.
 */
package com.velvotec.tmuikit.activity

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.drawable.DrawableCompat
import com.velvotec.tmuikit.R
import com.velvotec.tmuikit.util.TMUIUtils.Companion.DPToPX
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMRegionManager
import java.util.Observable
import java.util.Observer
import kotlin.properties.Delegates

abstract class TMBaseActivity : AppCompatActivity() {
    companion object {
        // Values grouped by activity class name, then by inner key; codes look like "className#innerKey"
        private val globalMap: HashMap<String, HashMap<String, Any?>> = hashMapOf()
        /**
         * Splits the code on "#" and needs exactly two parts, so "a.B#x" finds group "a.B", key
         * "x". An inner key that itself holds "#" gives three parts and yields null.
         */
        fun getGlobalValue(code: String) : Any? {
            val group = code.split("#")
            if(group.size != 2) return null
            return globalMap[group[0]]?.get(group[1])
        }
        /**
         * The group is keyed by class name, not instance, so this drops values added by every
         * instance of that class.
         */
        fun clearGlobalValue(cls: Class<*>) { globalMap.remove(cls.name) }
    }
    /**
     * Stores the value under this activity's class name, replacing any earlier value with the same
     * inner key, and returns the code that getGlobalValue takes.
     */
    fun addGlobalValue(innerKey: String, value: Any?) : String {
        val key = javaClass.name + "#" + innerKey
        if (globalMap[javaClass.name] == null) globalMap[javaClass.name] = hashMapOf()
        globalMap[javaClass.name]?.put(innerKey, value)
        return key
    }
    /**
     * Views built for the current right items, kept so the next assignment can stop their
     * animations before removing them.
     */
    internal val navigationRightItems: ArrayList<View> by lazy {
        ArrayList<View>()
    }
    internal val navigationLeftItems: ArrayList<View> by lazy {
        ArrayList<View>()
    }
    /**
     * The observable delegate runs after each assignment, but not for the initial empty array. If
     * the bar or its itemLayout is missing, the value is stored but no views are built. Items are
     * laid out from the right edge inward, so index 0 is the rightmost button.
     */
    var rightNavigationItems: Array<TMNavigationItem> by Delegates.observable(arrayOf()) { _, _, newValue ->
        val navigationBar = this.supportActionBar?.customView?.findViewById<ConstraintLayout>(R.id.itemLayout) ?: return@observable
        // Animations on the old views are stopped before they leave the layout.
        navigationRightItems.forEach { it.clearAnimation() }
        navigationBar.removeAllViews()
        navigationRightItems.clear()
        var prevItem: View? = null
        newValue.forEach {
            // A fresh id is needed because the next item's constraint refers to this view's id.
            val itemImageButton = (it.customButton ?: ImageButton(this)).apply { id = View.generateViewId() }
            itemImageButton.setOnClickListener { _ -> it.clickBlock() }
            // A custom Button is not an ImageButton, so it keeps its own look and gets no tinted
            // icon.
            if (itemImageButton is ImageButton) {
                itemImageButton.setBackgroundColor(Color.TRANSPARENT)
                (it.icon ?: return@observable).let { drawable ->
                    val wrapDrawable = DrawableCompat.wrap(drawable)
                    DrawableCompat.setTint(wrapDrawable, it.color)
                    itemImageButton.setImageDrawable(wrapDrawable)
                    itemImageButton.scaleType = ImageView.ScaleType.FIT_CENTER
                }
            }
            // With no custom size, a button is 30dp wide and 40dp high, converted to pixels.
            val width = DPToPX(it.customWidthDP ?: 30f)
            val height = DPToPX(it.customHeightDP ?: 40f)
            val margin = DPToPX(0f)
            val params = ConstraintLayout.LayoutParams(width, height).apply {
                rightMargin = margin
                topToTop = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
                // Each later item's end is tied to the previous item's start. The first item is
                // tied to the parent's end with no margin.
                prevItem?.let { view ->
                    endToStart = view.id
                } ?: run {
                    rightMargin = 0
                    endToEnd = ConstraintSet.PARENT_ID
                }
            }
            // The item's animation starts as soon as its view is created, before the view is
            // added.
            it.animation?.let { aniomation ->
                itemImageButton.startAnimation(aniomation)
            }
            navigationBar.addView(itemImageButton, params)
            navigationRightItems.add(itemImageButton)
            prevItem = itemImageButton
            // For a custom Button this stays null, so the item's startAnimation and clearAnimation
            // then do nothing.
            it.imageButton = if (itemImageButton is ImageButton) itemImageButton else null
        }
    }
    /**
     * Mirrors the right row inside leftItemLayout, growing from the left edge so index 0 is
     * leftmost. Left buttons get no item animation.
     */
    var leftNavigationItems: Array<TMNavigationItem> by Delegates.observable(arrayOf()) { _, _, newValue ->
        val navigationBar = this.supportActionBar?.customView?.findViewById<ConstraintLayout>(R.id.leftItemLayout) ?: return@observable
        navigationBar.removeAllViews()
        navigationLeftItems.clear()
        var prevItem: View? = null
        newValue.forEach {
            val itemImageButton = (it.customButton ?: ImageButton(this)).apply { id = View.generateViewId() }
            itemImageButton.setOnClickListener { _ -> it.clickBlock() }
            if (itemImageButton is ImageButton) {
                itemImageButton.setBackgroundColor(Color.TRANSPARENT)
                (it.icon ?: return@observable).let { drawable ->
                    val wrapDrawable = DrawableCompat.wrap(drawable)
                    DrawableCompat.setTint(wrapDrawable, it.color)
                    itemImageButton.scaleType = ImageView.ScaleType.FIT_CENTER
                    itemImageButton.setImageDrawable(wrapDrawable)
                }
            }
            val width = DPToPX((it.customWidthDP ?: 30f))
            val height = DPToPX((it.customHeightDP ?: 40f))
            // Items after the first sit 8dp from the previous one. The first item's margin is
            // reset to 0 below.
            val margin = DPToPX(8f)
            val params = ConstraintLayout.LayoutParams(width, height).apply {
                leftMargin = margin
                topToTop = ConstraintSet.PARENT_ID
                bottomToBottom = ConstraintSet.PARENT_ID
                prevItem?.let { view ->
                    startToEnd = view.id
                } ?: run {
                    leftMargin = 0
                    startToStart = ConstraintSet.PARENT_ID
                }
            }
            navigationBar.addView(itemImageButton, params)
            navigationLeftItems.add(itemImageButton)
            prevItem = itemImageButton
            it.imageButton = if (itemImageButton is ImageButton) itemImageButton else null
        }
    }

    /**
     * Key of the bound title, reread on every language change.
     */
    private var localizedTitleKey: String? = null

    /**
     * A single lazy instance, so repeated bindLocalizedTitle calls hand the same observer to
     * addObserver, and deleteObserver can find it.
     */
    private val userLanguageChangeObserver: Observer by lazy {
        object:Observer {
            override fun update(o: Observable?, arg: Any?) {
                val title = (supportActionBar?.customView?.findViewById<TextView>(R.id.titleTextView) ?: return)
                val key = localizedTitleKey ?: return
                title.text = TMLocalizedStringManager.shared().localizedString(key)
            }
        }
    }

    /**
     * Removes the fragments that a re-created activity restored into the container, so the ones
     * the activity adds anew are the only ones there.
     */
    protected fun removeRestoredFragments(containerId: Int) {
        // commitNow applies the removal at once, so fragments added right after this call are not
        // mixed with the restored ones.
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.filter { it.id == containerId }.forEach { transaction.remove(it) }
        transaction.commitNow()
    }

    protected fun setNavigationBarBackGroundColor(color: Int) {
        supportActionBar?.setBackgroundDrawable(ColorDrawable(color))
        window?.statusBarColor = color
        // The status bar color takes effect only while the window draws the system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // The navigation bar takes the color only from API 28 up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            window.navigationBarColor = color
    }

    /**
     * Sets the text now and registers the observer for later changes. After onStop removes the
     * observer, the title stops following the language until this is called again.
     */
    fun bindLocalizedTitle(key: String) {
        val localizedStr = TMLocalizedStringManager.shared().localizedString(key)
        supportActionBar?.customView?.findViewById<TextView>(R.id.titleTextView)?.let {
            it.text = localizedStr
        }
        localizedTitleKey = key
        TMRegionManager.shared().addObserver(userLanguageChangeObserver)
    }

    // title = "…" in a subclass is Activity.setTitle(CharSequence): show it in the custom bar too.
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        // it.toString() is a String, so this resolves to the String overload below, not back to
        // this method.
        title?.let { setTitle(it.toString()) }
    }

    fun setTitle(title: String) {
        val textView = supportActionBar?.customView?.findViewById<TextView>(R.id.titleTextView) ?: return
        textView.text = title
    }

    /**
     * Colors only the custom bar's title text, without calling the superclass.
     */
    override fun setTitleColor(color: Int) {
        val textView = supportActionBar?.customView?.findViewById<TextView>(R.id.titleTextView) ?: return
        textView.setTextColor(color)
    }

    protected fun setNavigationBarTextColor(color: Int) {
        supportActionBar?.customView?.findViewById<TextView>(R.id.titleTextView)?.let { textView ->
            textView.setTextColor(color)
        }
    }

    private var loadingView: View? = null
    /**
     * With a null parent nothing happens, not even hiding. Hiding removes the stored overlay from
     * the parent passed here, so it should be the parent used when showing.
     */
    fun showLoadingView(isLoading: Boolean, image: Drawable?, superView: ViewGroup?) {
        val parentView = superView ?: return
        if (isLoading) {
            // Any earlier overlay is removed first, so at most one is tracked.
            loadingView?.let {
                parentView.removeView(it)
                loadingView = null
            }
            val params = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Inflated with no root, then given match-parent params when added, so it covers the
            // whole parent.
            val loadingView = this.layoutInflater.inflate(R.layout.view_info_tm, null).apply {
                setBackgroundColor(Color.BLACK)
                this.findViewById<ImageView>(R.id.infoImageView)?.let {
                    it.setImageDrawable(image)
                }
                this.findViewById<TextView>(R.id.infoTextView)?.let {
                    it.text = ""
                }
            }
            parentView.addView(loadingView, params)
            this.loadingView = loadingView
            // Scales the image from 1x to 1.5x about its center over 1000ms, then back, forever,
            // so one full pulse lasts 2 seconds.
            val rotateAnimation = ScaleAnimation(1f, 1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                duration = 1000
                repeatCount = Animation.INFINITE
                repeatMode = Animation.REVERSE
                fillAfter = false
            }
            loadingView.findViewById<ImageView>(R.id.infoImageView)?.setAnimation(rotateAnimation)
        } else {
            // Hiding when no overlay is shown does nothing.
            val loadingView = loadingView ?: return
            parentView.removeView(loadingView)
            this.loadingView = null
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configureNavigationBar()
    }

    /**
     * Pairs with bindLocalizedTitle, which registers the observer.
     */
    override fun onStop() {
        super.onStop()
        TMRegionManager.shared().deleteObserver(userLanguageChangeObserver)
    }

    /**
     * Any instance of this class being destroyed clears the values for the whole class.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearGlobalValue(javaClass)
    }

    private fun configureNavigationBar() {
        this.supportActionBar?.apply {
            // Shows only the custom view, which must hold titleTextView, itemLayout and
            // leftItemLayout. If the theme has no action bar, every bar method here does nothing.
            displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
            setCustomView(R.layout.layout_tm_navigation_bar)
            elevation = 0f
        }
    }

    /**
     * Describes one navigation button. Only imageButton changes, and it is set when the item is
     * placed in the bar.
     */
    class TMNavigationItem {
        val icon: Drawable?
        val color: Int
        val clickBlock: () -> Unit
        val animation: Animation?
        val customButton: Button?
        val customWidthDP: Float?
        val customHeightDP: Float?
        var imageButton: ImageButton? = null

        /** For callers that pass the click block as a trailing lambda. */
        constructor(icon: Drawable?, color: Int, clickBlock: () -> Unit) : this(icon, color, clickBlock, null)

        /**
         * A null animation, custom button or size falls back to no animation, a new ImageButton
         * and a 30 by 40dp size.
         */
        constructor(icon: Drawable?, color: Int, clickBlock: () -> Unit, animation: Animation? = null, customButton: Button? = null, customWidthDP:Float? = null, customHeightDP: Float? = null) {
            this.icon = icon
            this.color = color
            this.clickBlock = clickBlock
            this.animation = animation
            this.customButton = customButton
            this.customWidthDP = customWidthDP
            this.customHeightDP = customHeightDP
        }

        /**
         * Works only after the item has been placed as an ImageButton. Until then imageButton is
         * null and the call does nothing.
         */
        fun startAnimation(animation: Animation) {
            this.imageButton?.startAnimation(animation)
        }
        fun clearAnimation() {
            this.imageButton?.clearAnimation()
        }
    }
}
