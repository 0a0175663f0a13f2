/*
 * Checks the screens that show web pages. The generic web activity loads the url and title from
 * its extras and shows or hides the action bar by its fullScreen flag. The news screen picks its
 * address from the user's language, and the policy screen loads the policy url that the stub
 * server answers. webOf reads the Robolectric shadow of the page's WebView, so the last loaded url
 * is asserted without a real browser.
 */
package com.velvotec.d2helper.mainbusiness

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.robolectric.RuntimeEnvironment
import com.velvotec.d2helper.R
import com.velvotec.d2helper.ServerTest
import com.velvotec.d2helper.mainbusiness.news.D2NewsActivity
import com.velvotec.d2helper.mainbusiness.ugc.DXLoginUtils
import com.velvotec.tmuikit.activity.TMNormalWebActivity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager
import com.velvotec.tmutils.utils.TMHTTPClientManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout

class WebPagesTest : ServerTest() {
    /**
     * Expects the activity's layout to hold a WebView with id webview.
     */
    private fun webOf(activity: AppCompatActivity) = shadowOf(activity.findViewById<WebView>(R.id.webview))

    private fun webActivity(fullScreen: Boolean): TMNormalWebActivity {
        // The extras use the keys url, title and fullScreen. The same title is expected in the
        // action bar's custom view.
        val intent = Intent(RuntimeEnvironment.getApplication(), TMNormalWebActivity::class.java)
            .putExtra("url", "https://d2site.example/static/d2/ias").putExtra("title", "攻速计算器").putExtra("fullScreen", fullScreen)
        return Robolectric.buildActivity(TMNormalWebActivity::class.java, intent).setup().get()
    }

    @Test
    fun webPageShowsItsTitleAndUrl() {
        val activity = webActivity(false)
        assertEquals("https://d2site.example/static/d2/ias", webOf(activity).lastLoadedUrl)
        assertEquals("攻速计算器", activity.supportActionBar!!.customView.findViewById<TextView>(R.id.titleTextView).text.toString())
        assertTrue(activity.supportActionBar!!.isShowing)
    }

    @Test
    fun fullScreenPageHidesTheBarAndOffersAWayOut() {
        val activity = webActivity(true)
        assertFalse(activity.supportActionBar!!.isShowing)
        val container = activity.findViewById<ConstraintLayout>(R.id.webViewContainer)
        // In full-screen mode the container's last child is taken as the exit button, and clicking
        // it finishes the activity.
        container.getChildAt(container.childCount - 1).let { it as ImageView }.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun newsOpensTheAddressOfTheUserLanguage() {
        // The language is set before the activity is built because the address is read during
        // setup.
        TMRegionManager.shared().setUserLanguage(TMLanguage.ChineseT)
        val activity = Robolectric.buildActivity(D2NewsActivity::class.java).setup().get()
        assertEquals("https://news.blizzard.com/zh-tw/diablo2", webOf(activity).lastLoadedUrl)
    }

    @Test
    fun policyScreenLoadsThePolicyThatTheServerServes() {
        val activity = Robolectric.buildActivity(PolicyActivity::class.java).setup().get()
        assertEquals(DXLoginUtils.policyUrl, webOf(activity).lastLoadedUrl)
        // Fetches the same url synchronously through the app's HTTP client. The response is in
        // first, and its body must contain the expected policy text.
        val page = TMHTTPClientManager.shared().syncRequest(TMHTTPClientManager.RequestType.GET, DXLoginUtils.policyUrl, null, null).first!!
        assertTrue(page.body!!.string().contains("隐私政策"))
    }
}
