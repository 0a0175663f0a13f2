package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMUtils
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.getNewestRunewordsList(language: TMLanguage,
                                    localCompletionHandler: (List<RunewordsEntity>?) -> Unit,
                                    syncedHandler: (List<RunewordsEntity>?, Exception?) -> Unit) {
    // 先获取本地数据
    val localRunewords = D2ItemDao.getLocalRunewords()
    // The local list is posted to the main thread; the sign check below still runs
    // without waiting for the UI callback.
    TMUtils.runBlockInMainThread {
        // 在主线程返回本地结果
        localCompletionHandler(localRunewords)
    }
    D2ItemUtils.needUpdateBySign("runewords", language, NewestRunewordsListSyncHandler(language, syncedHandler))
}
