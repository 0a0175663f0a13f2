/*
 * Drives Robolectric activities from tests by walking their view trees instead of looking views up
 * by id. open and next build activities through setup(), which runs create, start and resume.
 * texts collects visible text, find returns the first view of a class, and tap clicks the
 * clickable view around a label. Every walk from an activity first lays out its decor view at a
 * fixed 1080 by 8000 size, so views added since the last frame are measured and reachable.
 */
package com.velvotec.d2helper.items

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Small screen helpers for the item, runeword and comment tests. */
object Screens {
    /**
     * The class name is set on the given intent itself, or on a fresh one when none is passed, so
     * the started activity's component is always filled in.
     */
    fun <T : AppCompatActivity> open(cls: Class<T>, intent: Intent? = null): T {
        val i = intent ?: Intent()
        i.setClassName("com.velvotec.anheihe", cls.name)
        return Robolectric.buildActivity(cls, i).setup().get()
    }

    /**
     * Depth first in child order. A view that is not VISIBLE hides its whole subtree, so text
     * inside a GONE layout never appears. Buttons and EditTexts are TextViews, so their text is
     * collected too.
     */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun texts(a: Activity): List<String> {
        // Lays the window out first so views added since the last layout have been measured before
        // they are read.
        a.window.decorView.layoutNow()
        return texts(a.window.decorView)
    }

    /**
     * Uses EXACTLY specs of 1080 wide and 8000 tall, so long screens lay out far enough for their
     * lower rows to be created, then lays out in that same box.
     */
    fun View.layoutNow() {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 8000)
    }

    /**
     * Unlike texts, this walk ignores visibility. It returns the first match in depth-first order
     * and fails with the class's simple name when there is none.
     */
    fun <V : View> find(a: Activity, cls: Class<V>): V {
        a.window.decorView.layoutNow()
        fun walk(v: View): V? {
            if (cls.isInstance(v)) return cls.cast(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))?.let { return it }
            return null
        }
        return walk(a.window.decorView) ?: error("no ${cls.simpleName}")
    }

    /** Taps the view showing [text] (the nearest clickable view around it). */
    fun tap(a: Activity, text: String) {
        a.window.decorView.layoutNow()
        // Matches the whole text exactly and skips hidden subtrees. The first match in depth-first
        // order wins.
        fun find(v: View): View? {
            if (v.visibility != View.VISIBLE) return null
            if (v is TextView && v.text.toString() == text) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        var v: View? = find(a.window.decorView) ?: error("no \"$text\" in ${texts(a)}")
        // Climbs from the TextView through its parents until one has a click listener, so a label
        // inside a clickable row taps the row. Running out of parents fails with the text.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        (v ?: error("\"$text\" is not clickable")).performClick()
    }

    /** The activity the given one started last, created and shown. */
    fun <T : AppCompatActivity> next(from: Activity, cls: Class<T>): T {
        // Consumes the next started intent from the shadow's record. It fails when none was
        // started or when the intent targets another class, then builds the activity with that
        // very intent so its extras arrive.
        val intent = shadowOf(from).nextStartedActivity ?: error("nothing started")
        check(intent.component?.className == cls.name) { "started ${intent.component?.className}" }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }
}
