/*
 * Fetches an OAuth client-credentials access token, sending the client ID and secret as Basic
 * authorization, through one shared instance.
 */
package com.velvotec.tmutils.utils

import com.velvotec.tmutils.extension.tm_safeGet

import okhttp3.Credentials

class BlizzardHTTPSessionManager {

    fun syncToken(): String? {
        val params = hashMapOf("grant_type" to "client_credentials")
        val clientID = "YOUR_CLIENT_ID"
        val clientSecret = "YOUR_CLIENT_SECRET"
        val headers = hashMapOf("Authorization" to Credentials.basic(clientID, clientSecret))

        val response = TMHTTPClientManager.shared().syncRequest(TMHTTPClientManager.RequestType.POST, "https://www.battlenet.com.cn/oauth/token", params, headers)

        // Only a response with no error is parsed; an empty or non-JSON body, or a missing or
        // non-string token, yields null.
        response.first?.takeIf { response.second == null }?.let {
            val json = TMJsonUtils.safeBuildJsonObject(it.body?.string() ?: "")
            return json?.tm_safeGet("access_token") as? String
        }

        return null
    }

    companion object {

        fun shared(): BlizzardHTTPSessionManager {
            return Helper.instance
        }
    }

    /**
     * The instance is created when shared() first touches this object.
     */
    private object Helper {
        val instance: BlizzardHTTPSessionManager = BlizzardHTTPSessionManager()
    }
}
