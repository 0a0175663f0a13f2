/*
 * Sends GET requests to the game API host for community builds: it lists or searches recommended
 * builds, likes or unlikes one, and fetches one build's full data. It also forwards an update of a
 * user's published build to TMAccountDataUtils. Each of the three request methods builds its URL
 * with Uri.Builder, passes it and any login params to the shared TMHTTPClientManager, and parses
 * the JSON body inside the response callback. Every success and failure callback is posted through
 * TMUtils.runBlockInMainThread, so callers get results on the main thread. No state is kept
 * between calls, and the methods can be called in any order.
 */
package com.velvotec.d2helper.mainbusiness.community.model

import android.net.Uri
import com.velvotec.d2helper.utils.gameAPIHost
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.TMDateUtils
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.UserInfo
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.extension.tm_safeGetInt
import com.velvotec.tmutils.extension.tm_safeGetString
import com.velvotec.tmutils.utils.TMHTTPClientManager
import com.velvotec.tmutils.utils.TMJsonUtils
import org.json.JSONArray
import org.json.JSONObject

class D2ComRequestUtils {
    /**
     * Only companion functions live here, so callers use D2ComRequestUtils.requestX without
     * creating an instance.
     */
    companion object {
        /**
         * @param keyword 如果keyword为空，那么请求 `rec_build_list`，否则请求 `rec_build_query`
         */
        fun requestBuildsList(page: Int = 1, // 当前页，默认为第一页
                              userInfo: UserInfo?, // 用户信息，可为空
                              keyword: String?, // 搜索关键词，为空的时候走列表接口，否则走查询接口
                              orderType: String, // 排序方式
                              language: TMLanguage = TMRegionManager.shared().userLanguage(), // 语言环境
                              success: ((ArrayList<D2RemoteRecBuild>)->Unit)?, // success call back
                              failure: ((Exception?)->Unit)?) { // fail call back
            // 如果 keyword 为null或者空字符串，那么走列表接口，否则走查询接口；
            val searchMode = keyword != null && keyword.trim().isNotBlank()
            // Whitespace-only input counts as no keyword: "  " trims to blank and uses
            // rec_build_list, while "mage" uses rec_build_query. The keyword parameter is still
            // appended below in both cases.
            val pathLastComp = if (searchMode) "rec_build_query" else "rec_build_list"

            // region 构造请求链接
            val host = TMHTTPClientManager.gameAPIHost
            // Each path is added with appendEncodedPath, so it is joined onto any path the host
            // already has, without escaping.
            val uriBuilder = Uri.parse(host).buildUpon()

            // 指定请求的服务端api
            uriBuilder.appendEncodedPath(pathLastComp)
            // 页码
            uriBuilder.appendQueryParameter("page", page.toString())
            // 语言环境
            uriBuilder.appendQueryParameter("local", language.value)
            // 排序方式
            uriBuilder.appendQueryParameter("order_type", orderType)
            // keyword，取决于输入框有没有内容，有的话走查询接口，否则走默认接口
            uriBuilder.appendQueryParameter("keyword", keyword)
            // ver，固定为1
            uriBuilder.appendQueryParameter("ver", "1")

            // The URL carries page, local, order_type, keyword and ver as query parameters. Login
            // data travels separately in params.
            val url = uriBuilder.build().toString()

            // region 构造请求参数
            // 如果有用户信息的话，添加用户相关参数
            val params: HashMap<String, String?>? = userInfo?.let {
                // With no user, params is null, so the request carries neither tm_id nor tm_token.
                hashMapOf(
                        "tm_id" to it.tmId,
                        "tm_token" to it.token
                )
            }

            // The two endpoints answer in different shapes: the query endpoint returns an object
            // that wraps the list in "data", and the list endpoint returns a bare array.
            // searchMode, captured from the outer call, picks the parser.
            TMHTTPClientManager.shared().request(
                    TMHTTPClientManager.RequestType.GET,
                    url, null, params,
                    { response -> // success callback
                        // 声明变量，并赋值
                        val dataJsonArray: JSONArray? = if (searchMode) {
                            // 如果是查询模式，那么dataJsonArray取json中的data对象
                            TMJsonUtils.safeBuildJsonObject(response.body?.string() ?: "")
                                ?.optJSONArray("data")
                        } else {
                            // 非查询模式，dataJsonArray取整个数据
                            // body中的string只能调用一次，所以使用变量暂存起来【直接两次response.body.string()应该会报错的】
                            val resultStr = response.body?.string() ?: ""
                            // When this yields null, the failure branch below runs instead of the
                            // parse loop.
                            TMJsonUtils.safeBuildJsonArray(resultStr)
                        }
                        // A new list is built for each response, so each callback receives its own
                        // list.
                        val builds = ArrayList<D2RemoteRecBuild>()
                        // 如果数组不为空的话，则解析数组数据
                        if (dataJsonArray != null) {
                            // Elements are read by index. Each bad element is skipped on its own
                            // and does not end the loop.
                            for (index in 0 until dataJsonArray.length()) {
                                // An entry that is not a JSON object fails the as? cast and is
                                // silently skipped.
                                val buildJsonObj = dataJsonArray[index] as? JSONObject
                                if (buildJsonObj != null) {
                                    // id, hero_index and name are required. If any is missing,
                                    // continue drops the entry, so the result can be shorter than
                                    // the array.
                                    val buildId = buildJsonObj.tm_safeGetInt("id") ?: continue
                                    val heroIndex = buildJsonObj.tm_safeGetInt("hero_index") ?: continue
                                    val buildName = buildJsonObj.tm_safeGet("name") as? String ?: continue
                                    val author = buildJsonObj.tm_safeGet("author") as? String ?: ""
                                    // A missing or empty author is shown as "匿名".
                                    val finalAuthor = if (author.isEmpty()) "匿名" else author
                                    // Only a string value is converted to Long. Any other type
                                    // fails the cast and falls back to 0L.
                                    val updateTime: Long =
                                            (buildJsonObj.tm_safeGet("update_time") as? String)?.toLong() ?: 0L
                                    // The stored field is already display text, so
                                    // D2RemoteRecBuild never sees the raw timestamp.
                                    val timeDisplay = TMDateUtils.timeIntervalToDisplayRecently(updateTime)

                                    val thumbsUp = buildJsonObj.tm_safeGetInt("thumbs_up") ?: 0
                                    // Only the exact value 1 marks the entry as liked. A missing
                                    // field or any other number gives false.
                                    val isThumbsUp = buildJsonObj.tm_safeGetInt("isThumbsUp") == 1
                                    // Optional counters default to 0, so a build without them is
                                    // still kept.
                                    val hotValue = buildJsonObj.tm_safeGetInt("hot") ?: 0
                                    val commentCnt = buildJsonObj.tm_safeGetInt("comment") ?: 0

                                    val remoteBuild = D2RemoteRecBuild(
                                            buildId, heroIndex, buildName, finalAuthor,
                                            timeDisplay, thumbsUp, isThumbsUp, hotValue, commentCnt
                                    )
                                    // Entries keep the server's order.
                                    builds.add(remoteBuild)
                                }
                            }
                            // 解析完成后，返回给调用者成功回调。注意，是空数组的时候也是成功回调，这块由调用者判断是否空数组
                            TMUtils.runBlockInMainThread {  success?.invoke(builds) }
                        } else { // 数组为空的情况下，也算失败
                            // The failure callback gets null here, not an exception. This tells a
                            // parse failure apart from a transport error, which passes the
                            // exception through.
                            TMUtils.runBlockInMainThread {  failure?.invoke(null) }
                        }
                    },
                    { exception -> // fail callback
                        TMUtils.runBlockInMainThread {  failure?.invoke(exception) }
                    }
            )
        }

        /**
         * 点赞/取消点赞
         */
        fun requestThumbsUpBuild(isCancel: Boolean, userInfo: UserInfo, id: Int, success: ((isFirst: Boolean) -> Unit)?, fail: ((String?) -> Unit)?) {
            // region 构造请求链接
            val host = TMHTTPClientManager.gameAPIHost
            val uriBuilder = Uri.parse(host).buildUpon()
            // isCancel picks the endpoint: true goes to user/thumbs-up-build-cancel and false goes
            // to user/thumbs-up-build.
            val thumbsUpPath = if (isCancel) "thumbs-up-build-cancel" else "thumbs-up-build"
            uriBuilder.appendEncodedPath("user").appendEncodedPath(thumbsUpPath)

            // The build id goes in the query string, while the login data goes in params.
            uriBuilder.appendQueryParameter("id", id.toString())
            val url = uriBuilder.build().toString()

            // region 构造请求参数
            val params = hashMapOf(
                    "tm_token" to userInfo.token,
                    "tm_id" to userInfo.tmId
            )

            // region 发起请求
            TMHTTPClientManager.shared().request(
                    TMHTTPClientManager.RequestType.GET,
                    url, null, params,
                    { response -> // 成功回调
                        val resultStr = response.body?.string() ?: ""
                        // If the body is not valid JSON, responseJson is null, stateCode is null,
                        // and the else branch reports a null message.
                        val responseJson = TMJsonUtils.safeBuildJsonObject(resultStr)
                        val stateCode = responseJson?.tm_safeGetString("state")
                        // "0" calls success(false) and "2002" or "2003" calls success(true). Any
                        // other state, including a missing one, calls fail with the server's "msg"
                        // field.
                        when (stateCode) {
                            "0" -> TMUtils.runBlockInMainThread {  success?.invoke(false) }
                            "2002", "2003" -> TMUtils.runBlockInMainThread {  success?.invoke(true) }
                            else -> TMUtils.runBlockInMainThread {  fail?.invoke(responseJson?.tm_safeGetString("msg")) }
                        }
                    },
                    { // 失败回调
                        // A transport failure gives fail(null), with no server message and no
                        // exception.
                        TMUtils.runBlockInMainThread {  fail?.invoke(null) }
                    }
            )
        }

        /**
         * 根据ID，请求远端的build数据
         */
        fun requestBuild(id: Int,
                         language: TMLanguage = TMRegionManager.shared().userLanguage(),
                         complete: ((RemoteBuild?) -> Unit)?
        ) {
            // region 构造请求链接和参数
            val host = TMHTTPClientManager.gameAPIHost
            val uriBuilder = Uri.parse(host).buildUpon()

            // No login params are sent for this endpoint.
            uriBuilder.appendEncodedPath("rec_build")
            // id and local are the only query parameters.
            uriBuilder.appendQueryParameter("id", id.toString())
            // 指定语言环境
            uriBuilder.appendQueryParameter("local", language.value)

            // This URL is used unchanged for the GET below.
            val url = uriBuilder.build().toString()

            // region 发起请求
            TMHTTPClientManager.shared().request(
                    TMHTTPClientManager.RequestType.GET,
                    url, null, null,
                    { response ->
                        val resultStr = response.body?.string() ?: "{}"
                        // An empty body defaults to "{}" and parses to an object. Only an
                        // unparseable body ends here, and return@request leaves just the success
                        // lambda after complete(null) has been posted.
                        val buildJson = TMJsonUtils.safeBuildJsonObject(resultStr) ?: let {
                            TMUtils.runBlockInMainThread {  complete?.invoke(null) }
                            return@request
                        }

                        // Missing string fields become "" and missing ints become 0. Any JSON
                        // object therefore yields a RemoteBuild, even an empty one.
                        val skill = buildJson.tm_safeGetString("skill") ?: ""
                        val player = buildJson.tm_safeGetString("player") ?: ""
                        val pet = buildJson.tm_safeGetString("pet") ?: ""
                        val name = buildJson.tm_safeGetString("name") ?: ""
                        val heroIndex = buildJson.tm_safeGetInt("hero_index") ?: 0
                        val tups = buildJson.tm_safeGetInt("thumbs_up") ?: 0

                        // isTup is left at its default of false.
                        val remoteBuild = RemoteBuild(
                                name, heroIndex, skill, player, pet, tups
                        )

                        TMUtils.runBlockInMainThread {  complete?.invoke(remoteBuild) }
                    },
                    {
                        // The transport error is dropped, and callers see the same null as for a
                        // bad body.
                        TMUtils.runBlockInMainThread {  complete?.invoke(null) }
                    }
            )
        }

        /**
         * Holds one build as returned by rec_build. skill, player and pet are kept as the raw
         * strings from the server.
         */
        class RemoteBuild(
                val name: String,
                val heroIndex: Int,
                val skill: String,
                val player: String,
                val pet: String,
                val tups: Int = 0,
                // rec_build is asked without a login, so whether the reader liked it is unknown.
                val isTup: Boolean = false
        )

        /**
         * Updates one of the user's published builds (`d2/user/update-build` with its id); it goes
         * back to review. Callbacks run on the main thread.
         */
        fun uploadRecHeroBuild(name: String, id: Int, player: String, pet: String, skill: String, userInfo: UserInfo,
                               success: () -> Unit, fail: (String?) -> Unit) {
            /**
             * The hero index is not a parameter; it is read from the skill payload, and 0 is used
             * when the payload has none. The numeric id is passed on as a string.
             */
            TMAccountDataUtils.requestAddOrUpdateReleaseBuild(
                TMAccountDataUtils.DomainType.D2, userInfo, id.toString(), userHeroIndex(skill), name, player, pet, skill,
                { TMUtils.runBlockInMainThread { success() } },
                { code -> TMUtils.runBlockInMainThread { fail(code) } })
        }

        /** The hero index inside an encoded skill payload (`{"heroIndex":n,…}`), 0 when it has none. */
        private fun userHeroIndex(skillEncoded: String): Int =
            TMJsonUtils.safeBuildJsonObject(TMUtils.tm_safeDecode(skillEncoded) ?: "")?.tm_safeGetInt("heroIndex") ?: 0
    }
}
