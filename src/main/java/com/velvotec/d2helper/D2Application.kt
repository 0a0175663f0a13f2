package com.velvotec.d2helper

import android.app.Application

import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.utils.TMLiteOrmUtils

class D2Application : Application() {

    override fun onCreate() {
        super.onCreate()
        // Assigned before the utilities and database are set up, so it is non-null from here on.
        shared = this
        TMUtils.application = this

        //database setup
        TMLiteOrmUtils.TMDatabaseConfig("d2", applicationContext).let {
            TMLiteOrmUtils.setup(it)
        }
        //韩语当成美语
        if (TMRegionManager.shared().userLanguage() == TMLanguage.Korean) {
            // Korean is replaced by English (US) on every start, so Korean is never kept as the
            // user language.
            TMRegionManager.shared().setUserLanguage(TMLanguage.EnglishUS)
        }
    }

    companion object {
        var shared: Application? = null
    }
}
