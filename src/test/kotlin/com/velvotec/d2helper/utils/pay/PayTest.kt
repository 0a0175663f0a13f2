/*
 * Checks the Alipay membership purchase flow against the stub server and the PayTask stub. buy()
 * opens the purchase screen and taps one product; the stub's payment answer is set through
 * PayTask.testResult, and the server confirms membership only once a test marks the order paid.
 * Outcomes are read from the latest toast, from whether the screen finished or still shows its
 * loading dialog, and from the server's and the stored user's membership. Membership validity
 * follows the privilege end time, counted in seconds.
 */
package com.velvotec.d2helper.utils.pay

import android.widget.LinearLayout
import com.alipay.sdk.app.PayTask
import com.velvotec.d2helper.R
import com.velvotec.d2helper.ServerTest
import com.velvotec.d2helper.utils.DXUserUtils
import com.velvotec.stubserver.markPaid
import com.velvotec.stubserver.orders
import com.velvotec.tmuikit.fragment.TMLoadingDialog
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo
import com.velvotec.tmutils.account.UserInfo.Privilege.PrivilegeType.Member
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class PayTest : ServerTest() {

    @After
    fun unpay() {
        // testResult is a static field, so a paid answer would otherwise carry into the next test.
        PayTask.testResult = null
    }


    /** Opens the membership screen this build offers and taps the buy option at [index]. */
    private fun buy(index: Int): DXMemberAliPayActivity {
        val cls = DXUserUtils.memberProductActivityClass(TMUtils.application!!)
        // This build must offer the Alipay screen; it is then built directly.
        assertEquals(DXMemberAliPayActivity::class.java, cls)
        val activity = Robolectric.buildActivity(DXMemberAliPayActivity::class.java).setup().get()
        // Each child of pay_buttons is one product; clicking it starts a purchase.
        activity.findViewById<LinearLayout>(R.id.pay_buttons).getChildAt(index).performClick()
        return activity
    }

    /**
     * The loading dialog shows up as one of the activity's fragments.
     */
    private fun DXMemberAliPayActivity.loadingShown() = supportFragmentManager.fragments.any { it is TMLoadingDialog }

    @Test
    fun unpaidPurchaseEndsInTheErrorPath() {
        val user = signUp()
        // With no testResult the stub answers not paid with memo "cancelled", which the screen
        // shows as its toast.
        val activity = buy(0)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("cancelled", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.loadingShown())
        assertFalse(activity.isFinishing)
        // The server grants nothing for an unpaid attempt.
        assertFalse(server.store.isMember(user.tmId))
    }

    @Test
    fun paidPurchaseIsVerifiedAndRefreshesPrivileges() {
        val user = signUp()
        // Makes the stub report payment, so the app moves on to verifying the order with the
        // server.
        PayTask.testResult = mapOf("resultStatus" to "9000", "memo" to "")
        val activity = buy(2)
        // The main looper is not run here, so the app holds the order until the provider's notice is in.
        val end = System.currentTimeMillis() + 5000
        // Polls the store directly with sleeps until the app has created the order, giving up
        // after five seconds.
        while (server.store.orders.isEmpty()) { check(System.currentTimeMillis() < end); Thread.sleep(10) }
        // Verification can succeed only after the order is marked paid; single() expects exactly
        // one order.
        assertTrue(server.store.markPaid(server.store.orders.keys.single()))
        waitFor { activity.isFinishing }
        assertEquals("购买成功", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.loadingShown())
        val local = TMAccountDataUtils.getLocalUserInfo()!!
        assertTrue(DXUserUtils.isMember(local))
        // Example: an end time 31,536,000 s after now gives 365.0 days, checked within 0.01 day.
        val days = (local.privileges[Member]!!.endTime!! - System.currentTimeMillis() / 1000) / 86400.0
        assertEquals(365.0, days, 0.01)
        assertEquals(user.tmId, local.tmId)
    }

    @Test
    fun verifyRefusesAnOrderTheProviderNeverReportedPaid() {
        val user = signUp()
        PayTask.testResult = mapOf("resultStatus" to "9000", "memo" to "")
        // The client reports payment but the order is never marked paid, so the server's check
        // refuses it.
        val activity = buy(1)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("订单未支付", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.loadingShown())
        assertFalse(server.store.isMember(user.tmId))
        assertFalse(DXUserUtils.isMember(TMAccountDataUtils.getLocalUserInfo()!!))
    }

    @Test
    fun membershipIsValidUntilItsEndTimeInSeconds() {
        val now = System.currentTimeMillis() / 1000
        // Valid while the end time lies after now; a null end time never expires.
        assertTrue(UserInfo.Privilege(Member, now - 10, now + 60).valid())
        assertFalse(UserInfo.Privilege(Member, now - 10, now - 1).valid())
        assertTrue(UserInfo.Privilege(Member, now - 10, null).valid())
        val user = signUp()
        assertFalse(DXUserUtils.isMember(user))
        // isMember follows whichever Member privilege the user holds.
        user.privileges = mapOf(Member to UserInfo.Privilege(Member, now - 10, now - 1))
        assertFalse(DXUserUtils.isMember(user))
        user.privileges = mapOf(Member to UserInfo.Privilege(Member, now - 10, now + 60))
        assertTrue(DXUserUtils.isMember(user))
    }
}
