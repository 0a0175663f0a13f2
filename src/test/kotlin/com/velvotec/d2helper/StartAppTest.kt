/*
 * Launches the app from the manifest's launch intent and checks that the launcher activity starts
 * DXHomeActivity directly. It then runs the home for about three seconds and renders its decor
 * view with native graphics into a bitmap. The image and the visible texts, collected depth-first,
 * are written under target/start.
 */
package com.velvotec.d2helper

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): launches the app the way a user does, from the launcher activity of
 * the manifest, follows the activity it starts, and writes target/start/screen.png and screen.txt.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest : ServerTest() {
    @Suppress("UNCHECKED_CAST")
    private fun launch(intent: android.content.Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().visible().get()

    private fun texts(view: View, out: MutableList<String>) {
        // An invisible or gone view hides its whole subtree, e.g. no text under a GONE layout is
        // written. Blank texts are skipped.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    @Test
    fun startOpensTheHomeOfThisBuild() {
        val app = RuntimeEnvironment.getApplication()
        val launcher = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val started = shadowOf(launcher).nextStartedActivity
        assertEquals(DXHomeActivity::class.java.name, started.component!!.className)
        val home = launch(started)
        val end = System.currentTimeMillis() + 3000
        // With a deadline as the condition, waitFor idles the main looper for about three seconds,
        // within its five-second limit, so delayed work on the home runs before the capture.
        waitFor { System.currentTimeMillis() > end }
        val root = home.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val dir = File("target/start").apply { mkdirs() }
        // PNG is lossless, so the quality value 100 has no effect.
        File(dir, "screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // One text per line, in view-tree order.
        File(dir, "screen.txt").writeText(mutableListOf<String>().also { texts(root, it) }.joinToString("\n"))
    }
}
