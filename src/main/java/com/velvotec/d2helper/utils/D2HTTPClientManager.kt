/*
 * Adds fixed host URLs as extension properties on TMHTTPClientManager's companion. Each lazy
 * delegate creates its string once, on first read.
 */
package com.velvotec.d2helper.utils

import com.velvotec.tmutils.utils.TMHTTPClientManager

val TMHTTPClientManager.Companion.gameAPIHost: String by lazy { "https://game-api.example/d2/" }

val TMHTTPClientManager.Companion.host: String by lazy { "https://game-api.example/" }

val TMHTTPClientManager.Companion.iconURLHost: String by lazy { "https://game-api.example/" }

val TMHTTPClientManager.Companion.cosURLHost: String by lazy { "https://storage-host.example/" }
