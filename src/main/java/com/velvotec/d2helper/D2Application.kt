/*
 * Runs once when the app process starts and sets up shared services before any screen opens: it
 * stores itself for static access, sets up the "d2" database, makes Glide load images through the
 * shared OkHttp client, and switches a stored Korean language setting to US English.
 */
package com.velvotec.d2helper

import android.app.Application

import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.utils.TMHTTPClientManager
import com.velvotec.tmutils.utils.TMLiteOrmUtils
import java.io.InputStream

class D2Application : Application() {

    override fun onCreate() {
        super.onCreate()
        shared = this
        TMUtils.application = this

        //database setup
        TMLiteOrmUtils.TMDatabaseConfig("d2", applicationContext).let {
            TMLiteOrmUtils.setup(it)
        }
        // Glide fetches images through the app's one client, so its host setting reaches them too.
        Glide.get(this).registry.replace(GlideUrl::class.java, InputStream::class.java,
            OkHttpUrlLoader.Factory(TMHTTPClientManager.shared().client))
        //韩语当成美语
        if (TMRegionManager.shared().userLanguage() == TMLanguage.Korean) {
            TMRegionManager.shared().setUserLanguage(TMLanguage.EnglishUS)
        }
    }

    companion object {
        /**
         * Null until onCreate runs, then holds this application for the rest of the process.
         */
        var shared: Application? = null
    }
}
