/*
 * Wraps the account server's HTTP API for sign-in, profile upkeep, user saves, released builds,
 * privileges and upload signing. It also keeps the signed-in user's token, profile JSON and
 * privilege list in TMUserPreference. Each request method builds a URL from a fixed host and sends
 * it through the shared TMHTTPClientManager. It parses the body into a JSONObject, using an empty
 * one when parsing fails, and reports through success or fail callbacks, where a body code of "0"
 * means success. Authenticated calls copy token and tmId from a UserInfo into the tm_token and
 * tm_id headers, so a UserInfo must first come from a login or from local storage.
 * saveUserInfoToLocal and deleteUserInfoLocal change storage and the login-state observable
 * together, and getLocalUserInfo rebuilds a UserInfo from the stored strings plus the stored
 * privileges.
 */
package com.velvotec.tmutils.account

import android.net.Uri
import com.velvotec.tmutils.BuildConfig
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUserPreference
import com.velvotec.tmutils.extension.forEach
import com.velvotec.tmutils.extension.tm_safeGetString
import com.velvotec.tmutils.extension.tm_toMD5
import com.velvotec.tmutils.utils.TMHTTPClientManager
import com.velvotec.tmutils.utils.TMJsonUtils
import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * Everything callable lives in the companion object, so callers use the members statically; the
 * class body itself only declares nested types.
 */
open class TMAccountDataUtils {

    /**
     * One row of the released-build list built by requestMyReleaseList. Numbers are read with
     * optInt or optLong, so an absent key gives 0, and id is never empty because rows with an
     * empty id are dropped before delivery.
     */
    class ReleaseBrief(
        val id: String,
        val heroIndex: Int,
        val name: String,
        val updateTime: Long,
        val valid: Int,
        val thumbsUp: Int,
        val hot: Int,
        val comment: Int
    )

    /**
     * The lowercased constant name becomes the first path segment of the save and build endpoints,
     * e.g. D2 gives "d2/user/save-list", so renaming a constant changes the URL.
     */
    enum class DomainType {
        D2,
        D3
    }

    /**
     * The lowercased name is sent as the type value, e.g. Skill is sent as "skill", so constant
     * names must match what the server accepts.
     */
    enum class UserSaveType {
        Bd,
        Skill
    }

    /**
     * Status codes compared against the body's code string; TokenError is matched only in
     * requestUserInfo.
     */
    enum class ErrorCode(val value: String) {
        TokenError("1005")
    }

    companion object {
        /**
         * Base of every JSON API call; paths are added with appendEncodedPath, so they must
         * already be URL-encoded.
         */
        private val gameAPIHost = "https://api.app.example/"

        /**
         * Base used only by requestCOSUploadFile for the raw PUT upload.
         */
        private val cosHost = "https://cos.app.example/"

        /**
         * These keys are shared by the save, read and delete helpers below; changing one leaves
         * data stored under the old key unreachable.
         */
        private const val userTokenPreferenceKey = "tm_account_user_token"
        private const val userInfoPreferenceKey = "tm_account_user_info"
        private const val userPrivilegesStorageKey = "tm_account_user_privileges"

        /**
         * Posts type, value and source to the verification endpoint. success runs only when the
         * body's code is "0". Any other code goes to fail with that code appended to a localized
         * prefix, and a transport error goes to fail with the error text.
         */
        fun requestSendVerificationCode(
            accountType: String,
            value: String,
            success: (() -> Unit)?,
            fail: (String) -> Unit
        ) {
            val builder = Uri.parse(gameAPIHost).buildUpon()
            builder.appendEncodedPath("account/send-verification")
            // source is "cg" when the build-time flag ENABLE_HW is set and an empty string
            // otherwise.
            val scene = if (BuildConfig.ENABLE_HW) "cg" else ""
            TMHTTPClientManager.shared()
                .request(
                    TMHTTPClientManager.RequestType.POST,
                    builder.build().toString(),
                    hashMapOf("type" to accountType, "value" to value, "source" to scene),
                    null,
                    { res ->
                        val response = TMJsonUtils.safeBuildJsonObject(res.body?.string() ?: "") ?: JSONObject()
                        // A missing code falls back to the sentinel "@@unknown", which never
                        // equals "0", so a body without a code or a body that is not JSON always
                        // takes the fail path.
                        val code = response.tm_safeGetString("code") ?: "@@unknown"
                        if (code == "0") {
                            success?.invoke()
                            // Returning here keeps the fail call below from also running.
                            return@request
                        }
                        fail(tmUtilsLocalizedString("Unknown error:") + code)
                    }, { error ->
                        fail(tmUtilsLocalizedString("Unknown error:") + "$error")
                    })
        }

        /**
         * Logs in or registers using a verification code, a password, or both, whichever is
         * non-null. The password is hashed with tm_toMD5 before sending, which is where the
         * declared NoSuchAlgorithmException can come from. On code "0" with a non-empty token and
         * a userinfo string, it persists them through saveUserInfoToLocal and passes the result to
         * success. The call is asynchronous and login returns at once.
         */
        @Throws(NoSuchAlgorithmException::class)
        fun login(
            value: String,
            vCode: String?,
            password: String?,
            success: ((userInfo: UserInfo, justRegistered: Boolean) -> Unit)?,
            fail: (String) -> Unit
        ) {
            val builder = Uri.parse(gameAPIHost).buildUpon()
            builder.appendEncodedPath("account/login")
            // params is mutable so the optional fields can be added below; a null argument is
            // simply left out of the body.
            val params = hashMapOf("value" to value)
            if (vCode != null) {
                params["code"] = vCode
            }
            if (password != null) {
                params["password"] = password.tm_toMD5()
            }
            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.POST,
                builder.build().toString(),
                params,
                null,
                { res ->
                    val response = TMJsonUtils.safeBuildJsonObject(res.body?.string() ?: "") ?: JSONObject()
                    val code = response.tm_safeGetString("code") ?: "@@unknown"
                    val message = response.tm_safeGetString("message") ?: "@@unknown"
                    if (code == "0") {
                        // orEmpty turns a missing token into "", so the single isNotEmpty check
                        // below rejects it.
                        val token = response.tm_safeGetString("token").orEmpty()
                        // userinfo stays a raw JSON string; it is stored verbatim and parsed later
                        // by userJSONStrToUserInfo.
                        val userInfo = response.tm_safeGetString("userinfo")
                        if (token.isNotEmpty() && userInfo != null) {
                            // justRegistered is true only when message is exactly "register"; any
                            // other message is treated as an existing account signing in.
                            val justRegistered =
                                code == "0" && response.optString("message") == "register"
                            // Saving happens before success is invoked, so the callback already
                            // sees the logged-in state and the stored profile.
                            val savedUserInfo = saveUserInfoToLocal(token, userInfo)
                            success?.invoke(savedUserInfo, justRegistered)
                            return@request
                        }
                        // Code "0" without a usable token or userinfo is still treated as a
                        // failure, and nothing is saved in that case.
                        fail(tmUtilsLocalizedString("Invalid response from server"))
                        return@request
                    }
                    // Code 1009 gets its own localized message, with the server message appended
                    // after a Chinese error label. message falls back to "@@unknown", which is
                    // non-empty, so the suffix is also added when the body has no message field.
                    if (code == "1009") {
                        fail(
                            "${tmUtilsLocalizedString("Verification code expired or invalid.")}${
                                if (message.isNotEmpty()) " 错误：$message" else ""
                            }"
                        )
                        return@request
                    }
                    // Every other code produces the localized prefix followed by the raw code,
                    // e.g. "1003" gives the prefix then 1003.
                    fail(tmUtilsLocalizedString("Unknown error:") + code)
                },
                { error ->
                    fail(tmUtilsLocalizedString("Unknown error:") + "$error")
                }
            )
        }

        /**
         * Exchanges an externally issued idToken for an account session. The success path is the
         * same as in login: persist the token and userinfo, then invoke success with
         * justRegistered. There is no special case for any code, and failures report the prefix
         * plus the code with the server message in parentheses.
         */
        fun hwLogin(
            idToken: String,
            source: String,
            success: ((userInfo: UserInfo, justRegistered: Boolean) -> Unit)?,
            fail: (String) -> Unit
        ) {
            val builder = Uri.parse(gameAPIHost).buildUpon()
            builder.appendEncodedPath("account/hw-login")
            // Both values are sent as given; unlike the password in login, nothing is hashed here.
            val params = hashMapOf("token" to idToken, "source" to source)
            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.POST,
                builder.build().toString(),
                params,
                null,
                { res ->
                    val response = TMJsonUtils.safeBuildJsonObject(res.body?.string() ?: "") ?: JSONObject()
                    val code = response.tm_safeGetString("code") ?: "@@unknown"
                    val message = response.tm_safeGetString("message") ?: "@@unknown"
                    if (code == "0") {
                        val userToken = response.tm_safeGetString("token").orEmpty()
                        val userInfo = response.tm_safeGetString("userinfo")
                        if (userToken.isNotEmpty() && userInfo != null) {
                            val justRegistered =
                                code == "0" && response.optString("message") == "register"
                            val savedUserInfo = saveUserInfoToLocal(userToken, userInfo)
                            success?.invoke(savedUserInfo, justRegistered)
                            return@request
                        }
                        fail(tmUtilsLocalizedString("Invalid response from server"))
                        return@request
                    }
                    // Example: code "1005" with message "x" yields the localized prefix followed
                    // by 1005(x).
                    fail("${tmUtilsLocalizedString("Unknown error:")}$code($message)")
                },
                { error ->
                    fail("${tmUtilsLocalizedString("Unknown error:")}$error")
                }
            )
        }

        /**
         * Stores the profile JSON and the token under their keys, announces loggedIn to
         * TMUserLoginStateObservable, then builds the returned UserInfo from the same two strings.
         * Observers are notified before the caller receives the UserInfo. This method does not
         * attach stored privileges to the returned object; only getLocalUserInfo does that.
         */
        fun saveUserInfoToLocal(token: String, jsonString: String): UserInfo {
            TMUserPreference.saveString(userInfoPreferenceKey, jsonString)
            TMUserPreference.saveString(userTokenPreferenceKey, token)
            TMUserLoginStateObservable.shared.updateState(TMUserLoginStateObservable.UserLogInState.loggedIn)
            return userJSONStrToUserInfo(token, jsonString)
        }

        /**
         * Clears profile, token and privileges, then announces loggedOut; afterwards
         * getLocalUserInfo returns null because the profile and token are gone.
         */
        fun deleteUserInfoLocal() {
            TMUserPreference.remove(userInfoPreferenceKey)
            TMUserPreference.remove(userTokenPreferenceKey)
            TMUserPreference.remove(userPrivilegesStorageKey)
            TMUserLoginStateObservable.shared.updateState(TMUserLoginStateObservable.UserLogInState.loggedOut)
        }

        /**
         * Builds a UserInfo from a profile JSON string without touching storage. If the string is
         * not valid JSON, dict is null and every field falls back: tmId to "", the optional
         * strings to null, the integer flags to 0 and the member flag to false. token and the
         * original string are still kept.
         */
        fun userJSONStrToUserInfo(token: String, jsonString: String): UserInfo {
            val dict = TMJsonUtils.safeBuildJsonObject(jsonString)
            // memberAndroid counts as true only when its integer is exactly 1, so 2 or a missing
            // key both give false. tmId uses optString, so a parsed object without that key gives
            // "" rather than null. The last argument keeps the full raw JSON string.
            return UserInfo(
                token,
                dict?.optString("tmId") ?: "",
                dict?.tm_safeGetString("phone"),
                dict?.tm_safeGetString("email"),
                dict?.tm_safeGetString("nickName"),
                dict?.tm_safeGetString("avatarId"),
                dict?.optInt("verified") ?: 0,
                dict?.tm_safeGetString("createTime"),
                dict?.tm_safeGetString("battleTag"),
                dict?.tm_safeGetString("battlenetRegion"),
                dict?.optInt("battlenetVerified") ?: 0,
                dict?.optInt("memberAndroid", 0) == 1,
                jsonString
            )
        }

        /**
         * Returns null unless both the profile JSON and the token are stored; otherwise it
         * rebuilds the UserInfo and attaches the privilege map read from storage. All reads are
         * synchronous on the calling thread, and getLocalUserInfoAsync runs this same method in a
         * coroutine instead.
         */
        fun getLocalUserInfo(): UserInfo? {
            val userJSONStr = TMUserPreference.getString(userInfoPreferenceKey)
            val token = TMUserPreference.getString(userTokenPreferenceKey)
            val userInfo = if (userJSONStr != null && token != null) {
                userJSONStrToUserInfo(token = token, jsonString = userJSONStr)
            } else {
                null
            }
            if (userInfo == null) return null
            // privileges is set here rather than in userJSONStrToUserInfo, so UserInfo objects
            // returned by login or saveUserInfoToLocal do not carry the stored privileges.
            userInfo.privileges = getUserPrivilegesFromLocalSync()
            return userInfo
        }

        /**
         * Runs getLocalUserInfo in a GlobalScope coroutine, which uses the default dispatcher, and
         * passes the result, possibly null, to complete. With callBackInMainThread true the
         * callback is switched to Dispatchers.Main; otherwise it runs on the background thread
         * that did the read.
         */
        fun getLocalUserInfoAsync(
            callBackInMainThread: Boolean = true,
            complete: (userInfo: UserInfo?) -> Unit
        ) {
            GlobalScope.launch {
                val userInfo = getLocalUserInfo()
                if (callBackInMainThread) {
                    withContext(Dispatchers.Main) {
                        complete(userInfo)
                    }
                } else {
                    complete(userInfo)
                }
            }
        }

        /**
         * Fetches the user's own profile by tmId and, on success, overwrites the stored profile
         * JSON while keeping the existing token, which also re-announces loggedIn. complete gets
         * (true, "") on success, or false with the message followed by a Chinese error-code label
         * and the code on failure. The justRegistered flag from requestUserInfo is not used here.
         */
        fun requestUserInfoAndUpdateLocal(userInfo: UserInfo, complete: ((Boolean, String) -> Unit)?) {
            requestUserInfo(
                userInfo = userInfo,
                id = userInfo.tmId,
                success = { userInfoJSON, justRegistered ->
                    saveUserInfoToLocal(userInfo.token, userInfoJSON.toString())
                    complete?.invoke(true, "")
                },
                fail = { message, code ->
                    complete?.invoke(false, "$message (错误代码$code)")
                }
            )
        }

        /**
         * Sends an authenticated GET to the delete endpoint. success runs on code "0"; otherwise
         * fail gets the server message and code separately, or the error text with code "network"
         * on a transport failure. Local stored data is left as it is; deleteUserInfoLocal clears
         * it.
         */
        fun requestDeleteAccount(
            userInfo: UserInfo,
            success: (() -> Unit)?,
            fail: ((message: String, code: String) -> Unit)?
        ) {
            val builder = Uri.parse(gameAPIHost).buildUpon()
            builder.appendEncodedPath("account/delete-user")
            // Authentication travels in the tm_token and tm_id headers, both taken from the passed
            // UserInfo; every authenticated method below builds the same pair.
            val header = hashMapOf("tm_token" to userInfo.token, "tm_id" to userInfo.tmId)
            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                null,
                header,
                { res ->
                    val response = TMJsonUtils.safeBuildJsonObject(res.body?.string() ?: "") ?: JSONObject()
                    val code = response.tm_safeGetString("code") ?: "@@unknown"
                    val message = response.tm_safeGetString("message") ?: "@@unknown"
                    if (code == "0") {
                        success?.invoke()
                        return@request
                    }
                    fail?.invoke(message, code)
                },
                { error ->
                    fail?.invoke("$error", "network")
                }
            )
        }

        /**
         * Fetches the profile of the user with the given id while authenticated as userInfo, and
         * hands the userInfo JSON object to success without storing it. The second argument of
         * fail tells where a failure came from: the server code for TokenError, "local" for a bad
         * format or any other server code, and "network" for transport errors.
         */
        fun requestUserInfo(
            userInfo: UserInfo,
            id: String,
            success: ((userInfo: JSONObject, justRegistered: Boolean) -> Unit)?,
            fail: ((message: String, code: String) -> Unit)?
        ) {
            val builder = Uri.parse(gameAPIHost).buildUpon()
            builder.appendEncodedPath("account/userinfo")
            // appendQueryParameter encodes id, unlike the encoded path segments used for the
            // endpoint.
            builder.appendQueryParameter("id", id)
            val header = hashMapOf("tm_token" to userInfo.token, "tm_id" to userInfo.tmId)
            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                null,
                header,
                { res ->
                    val response = TMJsonUtils.safeBuildJsonObject(res.body?.string() ?: "") ?: JSONObject()
                    val code = response.tm_safeGetString("code") ?: "@@unknown"
                    val message = response.tm_safeGetString("message") ?: "@@unknown"
                    when (code) {
                        "0" -> {
                            // optJSONObject gives null when userInfo is missing or is not an
                            // object, and that case is reported as a local format error.
                            val userJSON = response.optJSONObject("userInfo")
                            if (userJSON == null) {
                                fail?.invoke("Unexpected userInfo format", "local")
                                return@request
                            }
                            success?.invoke(userJSON, message == "register")
                            return@request
                        }

                        // Code "1005", ErrorCode.TokenError, gets a fixed Chinese message and
                        // keeps the server code, so callers can recognise it by comparing code
                        // with TokenError.value.
                        ErrorCode.TokenError.value -> {
                            fail?.invoke("登录已过期，请重新登录", code)
                            return@request
                        }
                    }
                    // The when has no else branch, so any code other than the two above falls
                    // through to this generic failure tagged "local".
                    fail?.invoke("${tmUtilsLocalizedString("Unknown error:")}$code($message)", "local")
                },
                { error ->
                    fail?.invoke("${tmUtilsLocalizedString("Unknown error:")}$error", "network")
                }
            )
        }

        /**
         * Posts only the fields whose arguments are non-null, so a null argument is omitted from
         * the body, and with every optional argument null the body is empty. The password is
         * hashed with tm_toMD5, as in login. The locally stored profile is not updated here;
         * requestUserInfoAndUpdateLocal can refresh it.
         */
        @Throws(NoSuchAlgorithmException::class)
        fun requestUpdateRemoteUserInfo(
            nickName: String? = null,
            avatarId: String? = null,
            passwordRaw: String? = null,
            battletag: String? = null,
            battlenetRegion: String? = null,
            userInfo: UserInfo,
            success: (() -> Unit)?,
            fail: ((message: String, code: String) -> Unit)?
        ) {
            val builder = Uri.parse(gameAPIHost).buildUpon()
            builder.appendEncodedPath("account/update")
            val params = HashMap<String, String>()
            if (nickName != null) {
                params["nick_name"] = nickName
            }
            if (avatarId != null) {
                params["avatar_id"] = avatarId
            }
            // Hashing through the safe call means a null passwordRaw yields null, so the password
            // key is never added in that case.
            val password = passwordRaw?.tm_toMD5()
            if (password != null) {
                params["password"] = password
            }
            if (battletag != null) {
                params["battletag"] = battletag
            }
            if (battlenetRegion != null) {
                params["battlenet_region"] = battlenetRegion
            }
            val header = hashMapOf("tm_token" to userInfo.token, "tm_id" to userInfo.tmId)
            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.POST,
                builder.build().toString(),
                params,
                header,
                { res ->
                    val response = TMJsonUtils.safeBuildJsonObject(res.body?.string() ?: "") ?: JSONObject()
                    val code = response.tm_safeGetString("code") ?: "@@unknown"
                    val message = response.tm_safeGetString("message") ?: "@@unknown"
                    if (code == "0") {
                        success?.invoke()
                        return@request
                    }
                    fail?.invoke(message, code)
                },
                { error ->
                    fail?.invoke("$error", "network")
                }
            )
        }

        /**
         * Lists the user's saves of one type in the chosen domain and turns each JSON object in
         * data into a TMAccountUserSave at the same index. Success needs code "0" and a data
         * array; an empty array yields an empty result.
         */
        fun requestUserSaveList(
            domainType: DomainType,
            userInfo: UserInfo,
            type: UserSaveType,
            success: ((result: Array<TMAccountUserSave>) -> Unit)?,
            fail: ((code: String) -> Unit)?
        ) {
            val builder = Uri.parse(gameAPIHost).buildUpon()
            builder.appendEncodedPath("${domainType.name.lowercase()}/user/save-list")
            builder.appendQueryParameter("type", type.name.lowercase())
            val userHeaders = hashMapOf("tm_token" to userInfo.token, "tm_id" to userInfo.tmId)
            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                null,
                userHeaders,
                { res ->
                    val response = TMJsonUtils.safeBuildJsonObject(res.body?.string() ?: "") ?: JSONObject()
                    val code = response.tm_safeGetString("code") ?: "@@unknown"
                    // optJSONArray gives null for a missing data key or one that is not an array,
                    // which sends the call to fail.
                    val data = response.optJSONArray("data")
                    if (code == "0" && data != null) {
                        // The array is sized to data and filled by index so output order matches
                        // the server's order; requireNoNulls then converts it to the non-null
                        // element type expected by success.
                        val usersaves = Array<TMAccountUserSave?>(data.length()) { null }
                        data.forEach { index, it ->
                            if (it !is JSONObject) return@forEach
                            // Missing string fields become "@@unknown" and missing numbers become
                            // 0 or false, so a save is still built from a partial object.
                            val usersave = TMAccountUserSave(
                                it.tm_safeGetString("id") ?: "@@unknown",
                                it.optInt("hi"),
                                it.optInt("uid"),
                                it.tm_safeGetString("name") ?: "@@unknown",
                                it.optInt("permission"),
                                it.optBoolean("deleted"),
                                it.optLong("create_time"),
                                it.optLong("valid"),
                                it.optInt("originDown"),
                                it.tm_safeGetString("string") ?: "@@unknown",
                                it.optInt("hot"), it.optInt("comment"),
                                it.optInt("thumbsUp")
                            )
                            usersaves[index] = usersave
                        }
                        success?.invoke(usersaves.requireNoNulls())
                        return@request
                    }
                    fail?.invoke(tmUtilsLocalizedString("Unknown error:") + code)
                }, { error ->
                    fail?.invoke(tmUtilsLocalizedString("Unknown error:") + "$error")
                })
        }

        /**
         * Fetches one save by type and id and passes its data object to success unparsed. It needs
         * both code "0" and an object under data; otherwise fail gets the prefixed code.
         */
        fun requestUserSave(
            domainType: DomainType,
            userInfo: UserInfo,
            id: String,
            type: UserSaveType,
            success: ((dict: JSONObject) -> Unit)?,
            fail: ((code: String) -> Unit)?
        ) {
            val builder = Uri.parse(gameAPIHost).buildUpon()
            builder.appendEncodedPath("${domainType.name.lowercase()}/user/save")
            builder.appendQueryParameter("type", type.name.lowercase())
            builder.appendQueryParameter("id", id)
            val userHeaders = hashMapOf("tm_token" to userInfo.token, "tm_id" to userInfo.tmId)
            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                null,
                userHeaders,
                { res ->
                    val response = TMJsonUtils.safeBuildJsonObject(res.body?.string() ?: "") ?: JSONObject()
                    val code = response.tm_safeGetString("code") ?: "@@unknown"
                    val data = response.optJSONObject("data")
                    if (code == "0" && data != null) {
                        success?.invoke(data)
                        return@request
                    }
                    fail?.invoke(tmUtilsLocalizedString("Unknown error:") + code)
                }, { error ->
                    fail?.invoke(tmUtilsLocalizedString("Unknown error:") + "$error")
                })
        }

        /**
         * Posts a save's id, lowercased type, name, heroIndex as a decimal string under "hi", and
         * its payload under "string". Every value is a string because params is a String map. Only
         * code "0" counts as success.
         */
        fun requestUploadUserSave(
            domainType: DomainType, userInfo: UserInfo, id: String,
            type: UserSaveType, name: String,
            heroIndex: Int, string: String,
            success: (() -> Unit)?, fail: ((code: String) -> Unit)?
        ) {
            val builder = Uri.parse(gameAPIHost).buildUpon()
            builder.appendEncodedPath("${domainType.name.lowercase()}/user/add-save")
            val params = hashMapOf(
                "id" to id,
                "type" to type.name.lowercase(),
                "name" to name,
                "hi" to heroIndex.toString(),
                "string" to string
            )
            val userHeaders = hashMapOf("tm_token" to userInfo.token, "tm_id" to userInfo.tmId)
            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.POST,
                builder.build().toString(),
                params,
                userHeaders,
                { res ->
                    val response = TMJsonUtils.safeBuildJsonObject(res.body?.string() ?: "") ?: JSONObject()
                    val code = response.tm_safeGetString("code") ?: "@@unknown"
                    if (code == "0") {
                        success?.invoke()
                        return@request
                    }
                    fail?.invoke(tmUtilsLocalizedString("Unknown error:") + code)
                }, { error ->
                    fail?.invoke(tmUtilsLocalizedString("Unknown error:") + "$error")
                })
        }

        /**
         * Removes one save identified by type and id. It reports the same way as the other save
         * methods: a single fail string carrying the prefixed code or error text.
         */
        fun requestDeleteUserSave(
            domainType: DomainType, userInfo: UserInfo, id: String,
            type: UserSaveType,
            success: (() -> Unit)?, fail: ((code: String) -> Unit)?
        ) {
            val builder = Uri.parse(gameAPIHost).buildUpon()
            builder.appendEncodedPath("${domainType.name.lowercase()}/user/delete-save")
            val params = hashMapOf("type" to type.name.lowercase(), "id" to id)
            val userHeaders = hashMapOf("tm_token" to userInfo.token, "tm_id" to userInfo.tmId)
            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.POST,
                builder.build().toString(),
                params,
                userHeaders,
                { res ->
                    val response = TMJsonUtils.safeBuildJsonObject(res.body?.string() ?: "") ?: JSONObject()
                    val code = response.tm_safeGetString("code") ?: "@@unknown"
                    if (code == "0") {
                        success?.invoke()
                        return@request
                    }
                    fail?.invoke(tmUtilsLocalizedString("Unknown error:") + code)
                }, { error ->
                    fail?.invoke(tmUtilsLocalizedString("Unknown error:") + "$error")
                })
        }

        /**
         * Sends a build's name, hero index and three data strings, adding id only when one is
         * given. success receives the id read from data.id, so success needs code "0", a data
         * object and an id inside it.
         */
        fun requestAddOrUpdateReleaseBuild(
            domainType: DomainType, userInfo: UserInfo, id: String?, heroIndex: Int, name: String,
            playerDataString: String, petDataString: String, skillDataString: String,
            success: ((id: String) -> Unit)?, fail: ((code: String) -> Unit)?
        ) {
            val builder = Uri.parse(gameAPIHost).buildUpon()
            builder.appendEncodedPath("${domainType.name.lowercase()}/user/update-build")
            val params = hashMapOf(
                "hi" to heroIndex.toString(),
                "name" to name,
                "p_data" to playerDataString,
                "pet_data" to petDataString,
                "skill_data" to skillDataString
            )
            // A null id leaves the key out entirely rather than sending an empty value.
            if (id != null) {
                params["id"] = id
            }
            val userHeaders = hashMapOf("tm_token" to userInfo.token, "tm_id" to userInfo.tmId)
            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.POST,
                builder.build().toString(),
                params,
                userHeaders,
                { res ->
                    val response = TMJsonUtils.safeBuildJsonObject(res.body?.string() ?: "") ?: JSONObject()
                    val code = response.tm_safeGetString("code") ?: "@@unknown"
                    val data: JSONObject? = response.optJSONObject("data")
                    val resultId: String? = data?.tm_safeGetString("id")
                    // resultId can only be non-null when data is non-null, so all three conditions
                    // must hold; a code "0" body without data.id still fails with the prefix plus
                    // "0".
                    if (code == "0" && data != null && resultId != null) {
                        success?.invoke(resultId)
                        return@request
                    }
                    fail?.invoke(tmUtilsLocalizedString("Unknown error:") + code)
                }, { error ->
                    fail?.invoke(tmUtilsLocalizedString("Unknown error:") + "$error")
                })
        }

        /**
         * Deletes a released build by id. Unlike the save methods, fail receives the server
         * message and code separately, with code "network" for transport errors.
         */
        fun requestDeleteReleaseBuild(
            domainType: DomainType, userInfo: UserInfo, id: String,
            success: (() -> Unit)?, fail: ((message: String, code: String) -> Unit)?
        ) {
            val builder = Uri.parse(gameAPIHost).buildUpon()
            builder.appendEncodedPath("${domainType.name.lowercase()}/user/delete-build")
            val params = hashMapOf("id" to id)
            val userHeaders = hashMapOf("tm_token" to userInfo.token, "tm_id" to userInfo.tmId)
            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.POST,
                builder.build().toString(),
                params,
                userHeaders,
                { res ->
                    val response = TMJsonUtils.safeBuildJsonObject(res.body?.string() ?: "") ?: JSONObject()
                    val code = response.tm_safeGetString("code") ?: "@@unknown"
                    val message = response.tm_safeGetString("message") ?: "@@unknown"
                    if (code == "0") {
                        success?.invoke()
                        return@request
                    }
                    fail?.invoke(message, code)
                },
                { error ->
                    fail?.invoke("$error", "network")
                }
            )
        }

        /**
         * Lists the user's released builds and passes language.value as the local parameter, which
         * defaults to ChineseS. Only the presence of a data array is checked and the body's code
         * is never read, so a body with a non-zero code but a data array still reaches success.
         */
        fun requestMyReleaseList(
            domainType: DomainType, userInfo: UserInfo,
            language: TMLanguage = TMLanguage.ChineseS,
            success: ((result: Array<ReleaseBrief>) -> Unit)?, fail: ((message: String, code: String) -> Unit)?
        ) {
            val builder = Uri.parse(gameAPIHost).buildUpon()
            // Locale.US keeps the path segment independent of the device locale; the other methods
            // call lowercase() with no argument, which Kotlin also defines as locale-invariant.
            builder.appendEncodedPath("${domainType.name.lowercase(Locale.US)}/user/released-build-list")
            val params = hashMapOf("local" to language.value)
            val userHeaders = hashMapOf("tm_token" to userInfo.token, "tm_id" to userInfo.tmId)
            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                params,
                userHeaders,
                { res ->
                    val response = TMJsonUtils.safeBuildJsonObject(res.body?.string() ?: "") ?: JSONObject()
                    val data = response.optJSONArray("data")
                    if (data == null) {
                        fail?.invoke("Server response is invalid", "")
                        return@request
                    }
                    val result = ArrayList<ReleaseBrief>(data.length())
                    // Entries that are not JSON objects are skipped, so result may be shorter than
                    // data.
                    data.forEach { _, it ->
                        if (it !is JSONObject) return@forEach
                        result.add(
                            ReleaseBrief(
                                it.tm_safeGetString("id").orEmpty(),
                                it.optInt("hi"),
                                it.tm_safeGetString("name").orEmpty(),
                                it.optLong("update_time"),
                                it.optInt("valid"),
                                it.optInt("thumbs_up"),
                                it.optInt("hot"),
                                it.optInt("comment_count")
                            )
                        )
                    }
                    // Rows whose id was missing became "" through orEmpty and are dropped here;
                    // for example, three rows with one lacking id yield two ReleaseBrief items.
                    val validResult = ArrayList<ReleaseBrief>()
                    for (item in result) {
                        if (item.id.isNotEmpty()) {
                            validResult.add(item)
                        }
                    }
                    success?.invoke(validResult.toTypedArray())
                },
                { error ->
                    fail?.invoke("$error", "network")
                }
            )
        }

        /**
         * Asks the API for an upload signature for path. The reply must contain a SaveAsJson
         * object whose Response field parses to the integer 0; success then receives Signature, or
         * "" if that field is absent.
         */
        fun requestCOSUploadSign(
            path: String, userInfo: UserInfo,
            success: ((signature: String) -> Unit)?, fail: ((message: String, code: String) -> Unit)?
        ) {
            val builder = Uri.parse(gameAPIHost).buildUpon()
            // path is appended as already encoded, so any slashes in it become further path
            // segments.
            builder.appendEncodedPath("account/res/check-for-update/$path")
            val userHeaders = hashMapOf("tm_token" to userInfo.token, "tm_id" to userInfo.tmId)
            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                null,
                userHeaders,
                { res ->
                    val response = TMJsonUtils.safeBuildJsonObject(res.body?.string() ?: "") ?: JSONObject()
                    val data: JSONObject? = response.optJSONObject("SaveAsJson")
                    if (data == null) {
                        fail?.invoke("Server response is invalid", "")
                        return@request
                    }
                    val signature = data.tm_safeGetString("Signature")
                    // toIntOrNull makes a missing or non-numeric Response null, and null is not
                    // equal to 0, so that case fails too. The message then shows null as the code,
                    // and the code argument passed to fail is the literal "0".
                    val code = data.tm_safeGetString("Response")?.toIntOrNull()
                    if (code != 0) {
                        fail?.invoke("Error response:$code($signature)", "0")
                        return@request
                    }
                    success?.invoke(signature.orEmpty())
                },
                { error ->
                    fail?.invoke("$error", "network")
                }
            )
        }

        /**
         * PUTs raw bytes to path under cosHost directly through the shared OkHttp client,
         * bypassing the JSON request helper. Success means any 2xx status. Both HTTP errors and IO
         * failures call fail with no details.
         */
        fun requestCOSUploadFile(
            path: String, data: ByteArray, headers: Map<String, String>,
            success: (() -> Unit)?, fail: (() -> Unit)?
        ) {
            // toRequestBody with no media type gives a body without a content type, so any
            // Content-Type must come from the caller's headers.
            val requestBody = data.toRequestBody()
            val requestBuilder = Request.Builder()
            // All headers passed by the caller are forwarded
            for (entry in headers) {
                requestBuilder.addHeader(entry.key, entry.value)
            }
            val builder = Uri.parse(cosHost).buildUpon()
            builder.appendEncodedPath(path)
            val request = requestBuilder
                .url(builder.build().toString())
                .put(requestBody)
                .build()
            // enqueue returns at once, and both callbacks run later on an OkHttp worker thread,
            // not the caller's thread.
            TMHTTPClientManager.shared().client.newCall(request)
                .enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        fail?.invoke()
                    }

                    override fun onResponse(call: Call, response: Response) {
                        // use closes the response and releases its connection whichever branch
                        // runs.
                        response.use {
                            if (it.isSuccessful) {
                                success?.invoke()
                            } else {
                                fail?.invoke()
                            }
                        }
                    }
                })
        }

        /**
         * Stores the privilege array as its JSON text, replacing any earlier list.
         * getUserPrivilegesFromLocalSync reads this same format back.
         */
        internal fun saveUserPrivilegesToLocalSync(privileges: JSONArray) {
            val str = privileges.toString()
            TMUserPreference.saveString(userPrivilegesStorageKey, str)
        }

        /**
         * Parses the stored privilege array into a map keyed by PrivilegeType. Absent or
         * unparsable storage gives an empty map. Entries that are not objects, that lack type, or
         * whose type matches no PrivilegeType rawValue are skipped. A later entry with the same
         * type replaces an earlier one.
         */
        internal fun getUserPrivilegesFromLocalSync()
                : Map<UserInfo.Privilege.PrivilegeType, UserInfo.Privilege> {
            val jsonStr = TMUserPreference.getString(userPrivilegesStorageKey) ?: return mapOf()
            val jsonArray = TMJsonUtils.safeBuildJsonArray(jsonStr) ?: return mapOf()
            val dict = HashMap<UserInfo.Privilege.PrivilegeType, UserInfo.Privilege>()
            jsonArray.forEach { _, entry ->
                if (entry !is JSONObject) return@forEach
                val type = entry.tm_safeGetString("type")
                if (type == null) {
                    return@forEach
                }
                val privilegeType = UserInfo.Privilege.PrivilegeType.values().firstOrNull { it.rawValue == type } ?: return@forEach
                // start_time defaults to 0 and expire defaults to -1 when the key is missing.
                dict[privilegeType] = UserInfo.Privilege(
                    privilegeType,
                    entry.optLong("start_time"),
                    entry.optLong("expire", -1)
                )
            }
            return dict
        }

        /**
         * Fetches the privilege array for source, with platform fixed to "Android". Only the
         * presence of a data array is checked, not the body's code. The callbacks are non-null
         * here, unlike in the public methods.
         */
        private fun requestUserPrivileges(
            userInfo: UserInfo,
            source: UserInfo.Privilege.Source,
            success: (data: JSONArray) -> Unit,
            fail: (message: String, code: String) -> Unit
        ) {
            val builder = Uri.parse(gameAPIHost).buildUpon()
            builder.appendEncodedPath("account/user-privileges")
            val headers = hashMapOf("tm_token" to userInfo.token, "tm_id" to userInfo.tmId)
            val params = hashMapOf(
                "source" to source.rawValue,
                "platform" to "Android"
            )
            TMHTTPClientManager.shared().request(
                TMHTTPClientManager.RequestType.GET,
                builder.build().toString(),
                params,
                headers,
                { res ->
                    val response = TMJsonUtils.safeBuildJsonObject(res.body?.string() ?: "") ?: JSONObject()
                    val privileges = response.optJSONArray("data")
                    if (privileges == null) {
                        fail("Server response is invalid", "")
                        return@request
                    }
                    success(privileges)
                },
                { error ->
                    fail("$error", "network")
                }
            )
        }

        /**
         * Fetches privileges, stores the raw array, then reads it back so that success gets the
         * same filtered map later reads will return. Nothing is stored on failure, so any
         * previously stored privileges remain.
         */
        fun requestUserPrivilegesAndSaveToLocal(
            userInfo: UserInfo,
            source: UserInfo.Privilege.Source,
            success: ((Map<UserInfo.Privilege.PrivilegeType, UserInfo.Privilege>) -> Unit)?,
            fail: ((message: String, code: String) -> Unit)?
        ) {
            requestUserPrivileges(userInfo, source, { privileges ->
                saveUserPrivilegesToLocalSync(privileges)
                // Reading back after saving applies the same skipping and replacement rules that
                // getLocalUserInfo sees on a later start.
                success?.invoke(getUserPrivilegesFromLocalSync())
            }, { message, code ->
                fail?.invoke(message, code)
            })
        }

    }

}
