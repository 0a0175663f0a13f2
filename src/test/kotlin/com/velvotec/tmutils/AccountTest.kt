/*
 * Checks the account utilities against the stub server: sign-up and login, the stored user and
 * token, the login-state observable, refreshing profile and privileges, token errors, logout,
 * account deletion and the language choice. Every request is asynchronous; a test keeps the
 * callback's result in a local and blocks in waitFor until it is set. State is read back from
 * local storage through getLocalUserInfo and from server.store.
 */
package com.velvotec.tmutils

import com.velvotec.d2helper.ServerTest
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.TMUserLoginStateObservable
import com.velvotec.tmutils.account.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Locale

class AccountTest : ServerTest() {


    @Test
    fun signUpStoresUserAndTokenAndTellsObservers() {
        var notified = false
        // Registered before signUp so the login notification is not missed.
        TMUserLoginStateObservable.shared.addObserver { _, _ -> notified = true }
        val user = signUp("13800000000")
        assertTrue(notified)
        assertEquals(TMUserLoginStateObservable.UserLogInState.loggedIn, TMUserLoginStateObservable.shared.getState())
        val stored = TMAccountDataUtils.getLocalUserInfo()!!
        assertEquals(user.tmId, stored.tmId)
        assertEquals(user.token, stored.token)
    }

    @Test
    fun wrongCodeIsRefused() {
        // The sent code is never read; the login below uses one the server did not issue.
        TMAccountDataUtils.requestSendVerificationCode("email", "a@b.example", null, { error(it) })
        var message: String? = null
        TMAccountDataUtils.login("a@b.example", "000000x", null, { _, _ -> }, { message = it })
        waitFor { message != null }
        // A refused login stores no user.
        assertNull(TMAccountDataUtils.getLocalUserInfo())
    }

    @Test
    fun refreshUserAndPrivileges() {
        val user = signUp("13800000000")
        // Grants membership on the server only; the two requests below carry it into the stored
        // user.
        server.store.grantMembership(user.tmId, server.store.now() + 3600)
        var refreshed: Boolean? = null
        TMAccountDataUtils.requestUserInfoAndUpdateLocal(user) { ok, _ -> refreshed = ok }
        waitFor { refreshed != null }
        assertTrue(refreshed!!)
        var privileges: Map<UserInfo.Privilege.PrivilegeType, UserInfo.Privilege>? = null
        // Fetches privileges from the Anheihe source and saves them locally; the stored Member
        // privilege must then be valid.
        TMAccountDataUtils.requestUserPrivilegesAndSaveToLocal(user, UserInfo.Privilege.Source.Anheihe, { privileges = it }, { m, _ -> error(m) })
        waitFor { privileges != null }
        assertTrue(TMAccountDataUtils.getLocalUserInfo()!!.privileges[UserInfo.Privilege.PrivilegeType.Member]!!.valid())
    }

    @Test
    fun updateProfileThenRefreshShowsNewFields() {
        val user = signUp("13800000000")
        var updated = false
        TMAccountDataUtils.requestUpdateRemoteUserInfo(nickName = "Amazon", battletag = "Ama#1234", userInfo = user, success = { updated = true }, fail = { m, _ -> error(m) })
        waitFor { updated }
        var done = false
        // The update changes the server's copy; the stored user is read only after this refresh.
        TMAccountDataUtils.requestUserInfoAndUpdateLocal(user) { _, _ -> done = true }
        waitFor { done }
        val stored = TMAccountDataUtils.getLocalUserInfo()!!
        assertEquals("Amazon", stored.nickName)
        assertEquals("Ama#1234", stored.battleTag)
    }

    @Test
    fun expiredTokenIsReportedWithItsCode() {
        val user = signUp("13800000000")
        // A copy of the user built from its raw JSON with the token "stale", which the server does
        // not know.
        val stale = TMAccountDataUtils.userJSONStrToUserInfo("stale", user.rawJsonString)
        var code: String? = null
        TMAccountDataUtils.requestUserInfo(stale, stale.tmId, { _, _ -> }, { _, c -> code = c })
        waitFor { code != null }
        // The failure callback's second argument is the error code, here TokenError's value.
        assertEquals(TMAccountDataUtils.ErrorCode.TokenError.value, code)
    }

    @Test
    fun logOutClearsTheStoredUser() {
        signUp("13800000000")
        // Clearing the stored user also moves the observable to loggedOut.
        TMAccountDataUtils.deleteUserInfoLocal()
        assertNull(TMAccountDataUtils.getLocalUserInfo())
        assertEquals(TMUserLoginStateObservable.UserLogInState.loggedOut, TMUserLoginStateObservable.shared.getState())
    }

    @Test
    fun deleteAccountRemovesItOnTheServer() {
        val user = signUp("13800000000")
        var deleted = false
        TMAccountDataUtils.requestDeleteAccount(user, { deleted = true }, { m, _ -> error(m) })
        waitFor { deleted }
        // The server no longer finds the user by the phone number.
        assertNull(server.store.userByValue("13800000000"))
    }

    @Test
    fun languageIsStoredElseTakenFromTheLocale() {
        // Before a language is set here, userLanguage comes from the default locale: Traditional
        // Chinese gives ChineseT.
        Locale.setDefault(Locale.TRADITIONAL_CHINESE)
        assertEquals(TMLanguage.ChineseT, TMRegionManager.shared().userLanguage())
        TMRegionManager.shared().setUserLanguage(TMLanguage.EnglishUS)
        // Once EnglishUS is stored, a locale change no longer alters userLanguage, while
        // systemLanguage still follows the locale.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE)
        assertEquals(TMLanguage.EnglishUS, TMRegionManager.shared().userLanguage())
        assertFalse(TMRegionManager.shared().systemLanguage() == TMLanguage.EnglishUS)
    }
}
