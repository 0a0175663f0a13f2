/*
 * Gives every Robolectric test a stub server that is started before and stopped after each test,
 * with the tm.server system property holding its base URL in between. waitFor is how tests let the
 * main looper and background work catch up. signUp builds on waitFor to sign in through the
 * account calls without any screen.
 */
package com.velvotec.d2helper

import android.os.Looper
import com.velvotec.stubserver.StubServer
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each test gets a fresh stub server, and the app's HTTP client pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    lateinit var server: StubServer

    @Before
    fun startServer() {
        server = StubServer().start()
        System.setProperty("tm.server", server.baseUrl)
    }

    @After
    fun stopServer() {
        server.stop()
        // Cleared after stopping, so nothing later picks up the address of a stopped server.
        System.clearProperty("tm.server")
    }

    /** Runs the main looper until the condition holds; fails after five seconds. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // The condition is checked before each idle, so a condition that is already true skips the
        // loop. waitFor { true } is therefore a single pass of the main looper.
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The short sleep gives work on other threads, such as server calls, time to post its
            // results.
            Thread.sleep(10)
        }
        // Runs whatever the satisfying work posted, so callers see its effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Signs up or logs in through the app's own calls, with the code the server shows in place of an SMS. */
    fun signUp(value: String = "13900000000"): UserInfo {
        var sent = false
        // Failure callbacks raise an error carrying the message they receive.
        TMAccountDataUtils.requestSendVerificationCode("phone", value, { sent = true }, { error(it) })
        waitFor { sent }
        var user: UserInfo? = null
        // The code is read right after sending succeeds. The callback's second value is ignored.
        TMAccountDataUtils.login(value, server.store.lastCode(value), null, { info, _ -> user = info }, { error(it) })
        waitFor { user != null }
        return user!!
    }
}
