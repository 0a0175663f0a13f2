package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao.Companion.ColorSet
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao.Companion.getSign
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemRequestManager.Companion.requestItem
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemRequestManager.Companion.requestItemList
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemRequestManager.Companion.requestItemSetList
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemRequestManager.Companion.requestItemSubclassList
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemRequestManager.Companion.requestSign
import com.velvotec.d2helper.mainbusiness.model.DropEntity
import com.velvotec.d2helper.mainbusiness.model.HeroClassEntity
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.d2helper.mainbusiness.model.ItemSetEntity
import com.velvotec.d2helper.mainbusiness.model.ItemSubclassEntity
import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager
import com.velvotec.tmutils.TMUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class D2ItemUtils{

    companion object {
        /**
         * Looks up the locally stored sign for id and then asks the server for the current one.
         * Completion receives the remote sign only when a local sign already existed, so a null
         * result means either nothing is stored locally or no refresh applies. On request failure
         * it receives the local sign, possibly null, together with the exception.
         */
        internal fun needUpdateBySign(id: String, language: TMLanguage, completion: (String?,Exception?)->Unit) {
            var sign = getSign(id, language)
            //get new sign
            requestSign(id,{
                // The remote sign replaces the local one only when a local sign is present. With
                // no local sign, completion still gets null.
                if (sign != null){
                    sign = it.sign //sign not empty need refresh
                }
                completion(sign, null)
            },{
                completion(sign, it)
            })
        }

        /**
         * Fetches the subclasses of classId and stores them. The sign is saved only when both
         * signId and saveSign are given, and it is written before the list is stored. On failure
         * completion gets an empty list and the exception.
         */
        fun syncRemoteItemSubclassesToLocal(classId:String, language: TMLanguage = TMRegionManager.shared().userLanguage(),
                                            signId: String? = null, saveSign: String? = null,
                                            completion: (List<ItemSubclassEntity>, Exception?)->Unit){

            requestItemSubclassList(classId, language,{
                if (signId != null && saveSign != null){
                    updateSign(signId, saveSign, language)
                }
                addItemSubclassList(it, language)
                completion(it, null)
            },{
                completion(listOf(), it)
            })
        }

        /**
         * Delivers the cached subclasses at once, then calls syncedHandler exactly once. It gets
         * fresh remote data when a new sign arrived without error, and otherwise the cached list
         * with any exception. Both handlers run on the coroutine's background thread, not the main
         * thread.
         */
        fun getNewestItemSubclasses(classId:String, signId: String, language: TMLanguage = TMRegionManager.shared().userLanguage(), localCompletionHandler: (List<ItemSubclassEntity>) -> Unit, syncedHandler: (List<ItemSubclassEntity>, Exception?) -> Unit){
            GlobalScope.launch {
                //从本地数据库获取数据
                val classes = getItemSubclasses(classId, language)

                //并启动一个同步方法
                localCompletionHandler(classes)
                //检查本地数据是否需要更新
                needUpdateBySign(signId, language,{sign, exception ->
                    //完成后, 把接收的值回传

                    if (exception == null && sign != null){
                        //基本确定没有什么exception的话, 更新远端数据
                        syncRemoteItemSubclassesToLocal(classId = classId,
                            language = language,
                            signId = signId,
                            saveSign = sign,
                            completion = {newItemList, ex ->
                                //在syncItems辅助方法结束时进行回掉更新
                                syncedHandler(newItemList, ex)
                            })
                    }else{

                        //这时候远程数据没有更新, 但是本地的数据
                        //需要传出
                        syncedHandler(classes, exception)
                    }
                })

            }
        }

        /**
         * Completion runs on the background coroutine, not the main thread.
         */
        fun getLocalItems(ids:Array<Int>, completion: (ArrayList<ItemEntity>) -> Unit){
            GlobalScope.launch {
                val items = getItemsById(ids)
                completion(items)
            }
        }


        /**
         * The item is written on a background coroutine. Completion, when given, is posted to the
         * main thread only after the write returns.
         */
        fun addItemInfo(item: ItemEntity, completion: (() -> Unit)?){
            GlobalScope.launch {
                D2ItemDao.addItemInfo(item)
                TMUtils.runBlockInMainThread {
                    if (completion != null){
                        completion()
                    }
                }
            }

        }

        /**
         * The item is stored with no completion and without waiting for the write, so success can
         * run before the row exists locally.
         */
        fun syncItem(id: Int, sign: String?, language: TMLanguage = TMRegionManager.shared().userLanguage(), success: ( ItemEntity) -> Unit, fail: (e: Exception) -> Unit) {
            requestItem(id, sign, language,{
                //装备存入数据库
                addItemInfo(it, null)

                //装备返回
                success(it)
            },{
                fail(it)
            })
        }


        /**
         * On success the list is stored before completion is called. addItemList also gets
         * needItemInfo. On failure completion gets an empty list rather than null, which
         * getNewestItemsList relies on.
         */
        fun syncRemoteItemsToLocal(fetchMethod: D2ItemRequestManager.ItemListFetchMethod, fetchValue: String,
                                   language: TMLanguage = TMRegionManager.shared().userLanguage(),
                                   signId: String? = null, saveSign: String? = null, needItemInfo: Boolean = false,
                                   completion: (ArrayList<ColorSet>?, Exception?)->Unit){

            requestItemList(fetchMethod, fetchValue, language,{
                if (signId != null && saveSign != null){
                    updateSign(signId, saveSign, language)
                }
                //先存进数据库
                addItemList(it, needItemInfo)
                completion(it, null)
            },{
                completion(arrayListOf(), it)
            })
        }

        /**
         * The local list is delivered first. Unlike the other getNewest methods, the remote sync
         * here is gated only on sign being non-null, so it can start even when needUpdateBySign
         * also reported an exception.
         */
        fun getNewestItemsList(fetchMethod: D2ItemRequestManager.ItemListFetchMethod, fetchValue: String, signId: String,
                               needItemInfoStatic: Boolean = false, language: TMLanguage = TMRegionManager.shared().userLanguage(),
                               localCompletionHandler: (ArrayList<ColorSet>) -> Unit,
                               syncedHandler: (ArrayList<ColorSet>, Exception?) -> Unit){
            //newset itemsList we have

            GlobalScope.launch {
                // With CT, the value "T" selects the weapon list using a complete match. Any other
                // value is treated as a subclass key.
                val chosenItems = when(fetchMethod){
                    D2ItemRequestManager.ItemListFetchMethod.CT -> {
                        if (fetchValue == "T") {
                                getWeaponList(MatchType.CompleteMatch)
                        }else{
                            getItemsBySubclass(fetchValue)
                        }
                    }
                    D2ItemRequestManager.ItemListFetchMethod.Key -> {
                        getItemsByKey(fetchValue)
                    }
                }
                //先读取到了数据库中的itemList
                //并立马启动一个处理环节, 传给本场景
                localCompletionHandler(chosenItems)

                //检查本地数据是否需要更新
                needUpdateBySign(signId, language,{ sign, exp ->
                    //完成后, 把接收的值回传

                    if (sign != null){
                        //通过Sign判定了需要读取数据库
                        syncRemoteItemsToLocal(
                            fetchMethod,
                            fetchValue,
                            language,
                            signId,
                            sign,
                            needItemInfoStatic
                        ) { newItemList, ex ->
                            //在syncItems辅助方法结束时进行回掉更新
                            syncedHandler(newItemList!!, ex)
                        }
                    }else{
                        // No fresh sign is available, so the cached list goes out along with any
                        // exception.
                        syncedHandler(chosenItems, exp)
                    }
                })
            }
        }


        /**
         * Same contract as syncRemoteItemSubclassesToLocal: the sign is saved first when both
         * values are given, then the sets are stored, and on failure an empty list is returned.
         */
        fun syncRemoteItemSetsToLocal(language: TMLanguage = TMRegionManager.shared().userLanguage(), signId: String? = null,saveSign: String? = null,
                                      completion: (List<ItemSetEntity>, Exception?)->Unit){

            requestItemSetList(language,
                {
                    if (signId != null && saveSign != null){
                        updateSign(signId, saveSign, language)
                    }
                    addItemSetList(it, language)
                    completion(it, null)
                },
                {
                    completion(listOf<ItemSetEntity>(), it)
                })
        }

        /**
         * Cached sets are delivered first. The remote refresh runs only when there is no error and
         * a new sign was returned; otherwise the cached sets are passed on.
         */
        fun getNewestItemSets(signId: String,language: TMLanguage = TMRegionManager.shared().userLanguage(), localCompletionHandler: (List<ItemSetEntity>) -> Unit, syncedHandler: (List<ItemSetEntity>, Exception?) -> Unit){


            GlobalScope.launch {
                //从本地数据库获取全部数据
                val sets = getItemSets(language)

                //并启动一个同步方法
                localCompletionHandler(sets)
                //检查本地数据是否需要更新
                needUpdateBySign(signId,  language,{sign, ex ->
                    //完成后, 把接收的值回传
                    if (ex == null && sign != null){
                        syncRemoteItemSetsToLocal(
                            language = language,
                            signId = signId,
                            saveSign = sign,
                            completion = { newItemSets, exception ->
                                //在syncItems辅助方法结束时进行回掉更新
                                syncedHandler(newItemSets, exception)
                            })
                    }else{
                        syncedHandler(sets, ex)
                    }
                })

            }
        }

        /**
         * The runeword info and its related rows are written off the main thread, and completion
         * is posted to the main thread afterwards.
         */
        fun addInfoAndStuffForRuneword(runeword: RunewordsEntity, completion: (() -> Unit)?){
            GlobalScope.launch {
                //把信息插入数据库
                D2ItemDao.addInfoAndStuffForRunewords(runeword)
                //回主线程返回
                TMUtils.runBlockInMainThread {
                    //调用回掉
                    if (completion != null){
                        completion()
                    }
                }

            }

        }
        /**
         * Hot items are stored without item info, using needItemInfo false. No sign is involved,
         * so this always hits the network.
         */
        fun requestHotItemList(language: TMLanguage = TMRegionManager.shared().userLanguage(), completion: (List<ItemEntity>, Exception?) ->Unit){
            D2ItemRequestManager.requestHotItemList(language,{
                addItemList(it, false)
                completion(it, null)
            },{
                completion(listOf<ItemEntity>(), it)
            })
        }


        fun requestHotRunewordsList(language: TMLanguage = TMRegionManager.shared().userLanguage(), completion: (List<RunewordsEntity>, Exception?) ->Unit){
            D2ItemRequestManager.requestHotRunewordsList(language,{
                addRunewordsList(it)
                completion(it, null)
            },{
                completion(listOf<RunewordsEntity>(), it)
            })
        }


        /**
         * Whole-list sync. The sign is saved only when both signId and saveSign are non-null.
         */
        fun syncRemoteRunewordsListToLocal(language: TMLanguage = TMRegionManager.shared().userLanguage(), signId: String? = null, saveSign: String? = null, completion: (List<RunewordsEntity>, Exception?)->Unit){

            D2ItemRequestManager.requestRunewordsList(
                language,
                {
                    if (signId != null && saveSign != null){
                        updateSign(signId, saveSign, language)
                    }
                    addRunewordsList(it)

                    completion(it, null)
                },
                {
                    completion(listOf<RunewordsEntity>(), it)
                })
        }
        /**
         * This fetches the full runeword list, stores it all, and returns only the entry matching
         * rwId. If the fetched list has no such Id, first throws NoSuchElementException. On
         * failure an empty RunewordsEntity is returned with the exception.
         */
        fun syncRemoteRunewordsListToLocal(rwId: Int, language: TMLanguage = TMRegionManager.shared().userLanguage(), signId: String? = null, saveSign: String? = null, completion: (RunewordsEntity, Exception?)->Unit){

            D2ItemRequestManager.requestRunewordsList(language, {
                if (signId != null && saveSign != null){
                    updateSign(signId, saveSign, language)
                }
                addRunewordsList(it)
                //我们拿到了,想要的东西
                //我们就把东西库取出来,并返回
                val needed = it.first { rws -> rws.Id == rwId }
                completion(needed, null)
            },
                {
                    completion(RunewordsEntity(), it)
                })
        }

        fun getNewestRunewordsList(language: TMLanguage = TMRegionManager.shared().userLanguage(), localCompletionHandler: (List<RunewordsEntity>) -> Unit, syncedHandler: (List<RunewordsEntity>, Exception?) -> Unit){

            GlobalScope.launch {
                //从本地数据库获取,第一步读取到了全部的符文信息
                val runewords = getRunewordsList(language)
                //并立马启动一个处理环节, 传给本场景
                localCompletionHandler(runewords)
                // The sign key for the whole runeword list. Per-runeword keys use the same prefix
                // with the id, for example rwId 12 gives "HotRunewords-12".
                val signId = "HotRunewords-0"
                needUpdateBySign(signId, language,{sign, ex ->
                    //检查本地数据是否需要更新
                    if (ex == null && sign != null){
                        //完成后, 把接收的值回传
                        syncRemoteRunewordsListToLocal(language = language, signId = signId, saveSign = sign, completion = {newRwList, exception ->
                            //在syncItems辅助方法结束时进行回掉更新
                            syncedHandler(newRwList, exception)
                        })
                    }else{
                        syncedHandler(runewords, ex)
                    }
                })

            }

        }
        /**
         * The local runeword goes out first. A refresh triggered by its own sign still downloads
         * and stores the whole list before the single entry is returned.
         */
        fun getNewestRunewords(rwId: Int,language: TMLanguage = TMRegionManager.shared().userLanguage(), localCompletionHandler: (RunewordsEntity) -> Unit, syncedHandler: (RunewordsEntity, Exception?) -> Unit){

            GlobalScope.launch {
                //从本地数据库获取,第一步读取到了数据库
                val runeword = getRunewordById(rwId)
                //并立马启动一个处理环节, 传给本场景
                localCompletionHandler(runeword)
                //检查本地数据是否需要更新
                val signId = "HotRunewords-$rwId"
                needUpdateBySign(signId, language,{sign, ex ->
                    if (ex == null && sign != null){
                        //完成后, 把接收的值回传
                        syncRemoteRunewordsListToLocal(rwId = rwId, language = language, signId = signId, saveSign = sign, completion = {rw, exception ->
                            //在syncItems辅助方法结束时进行回掉更新
                            syncedHandler(rw, exception)
                        })

                    }else{
                        syncedHandler(runeword, ex)
                    }
                })

            }
        }

        /**
         * The query runs off the main thread, and completion is posted to the main thread. The
         * report is sent only when BUGLY is neither "Test" nor "0", whether or not any classes
         * were found.
         */
        fun getLocalHeroClasses(completion: (List<HeroClassEntity>?)->Unit){

            GlobalScope.launch {
                val classes = getHeroClasses()
                if (classes.isEmpty()){
                    if (!(BuildConfig.BUGLY == "Test" || BuildConfig.BUGLY == "0")){
                        var msg = "查询不到任何Class信息, by D2ItemDataBase"
                        msg = msg.localizedEN("Can not find any class info, by D2ItemDataBase")
                        Bugly.report(msg, Constants.classesLogTag)
                    }
                }else{
                    if (!(BuildConfig.BUGLY == "Test" || BuildConfig.BUGLY == "0")){
                        var msg = "查询到了英雄Class信息, 读取本地数据 by D2ItemDataBase"
                        msg = msg.localizedEN("Get the class list, by D2ItemDataBase")
                        Bugly.report(msg, Constants.classesLogTag)
                    }
                }

                TMUtils.runBlockInMainThread {
                    completion(classes)
                }
            }
        }

        /**
         * The same reporting rule applies: nothing is sent for "Test" or "0". The handler runs on
         * the main thread even when the list is empty.
         */
        fun getLocalItemDrops(itemId: Int, language: TMLanguage = TMRegionManager.shared().userLanguage(),localCompletionHandler: (List<DropEntity>) -> Unit){

            GlobalScope.launch {
                val drops = getDropsList(itemId, language)
                if (drops.isEmpty()){
                    if (!(BuildConfig.BUGLY == "Test" || BuildConfig.BUGLY == "0")){
                        var msg = "数据库没有装备: $itemId 的掉落信息, by D2ItemUtils"
                        msg = msg.localizedEN("DataBase havn't the drops info for: $itemId, by D2ItemUtils")
                        Bugly.report(msg, Constants.dropLogTag)
                    }
                }else{
                    if (!(BuildConfig.BUGLY == "Test" || BuildConfig.BUGLY == "0")){
                        var msg = "装备: $itemId, 读取本地数据库的掉落信息, by D2ItemUtils"
                        msg = msg.localizedEN("Get the drops info for: $itemId, by D2ItemUtils")
                        Bugly.report(msg, Constants.dropLogTag)
                    }
                }
                TMUtils.runBlockInMainThread {
                    localCompletionHandler(drops)
                }
            }
        }

        /**
         * With fullVolumn set, every drop is requested and stored. Otherwise the request happens
         * only after needUpdateBySign returns a sign without error. In both cases at most 20
         * drops, for example the first 20 of 150, reach completionHandler on the main thread.
         */
        fun syncRemoteItemDrops(itemId: Int, fullVolumn: Boolean = false, language: TMLanguage = TMRegionManager.shared().userLanguage(), completionHandler: (List<DropEntity>) -> Unit){
            GlobalScope.launch {

                if (fullVolumn){
                    //正在请求全部的掉落信息
                    requestDroplistByItemId(itemId, {it, ex ->
                        if (ex != null){
                            //没拿到数据
                            TMUtils.runBlockInMainThread {
                                completionHandler(listOf<DropEntity>())
                            }
                        }else{
                            var msg = "全部 DropRequest successed，拿到${it.count()}条数据, by D2ItemUtils"
                            msg = msg.localizedEN("DropRequest for all, successed, get the ${it.count()} records, by D2ItemUtils")
                            //获取到了数据
                            if (BuildConfig.BUGLY == "Test" || BuildConfig.BUGLY == "0"){
                                Bugly.report(msg, Constants.dropLogTag)
                            }

                            //同步的数据插入数据库
                            addDropLists(it)

                            TMUtils.runBlockInMainThread {
                                addDropLists(it)
                                completionHandler(it.take(20))
                            }

                        }
                    }, language)

                }else{
                // The sign key is per item, for example itemId 7 gives "ItemDrop-7".
                val signId = "ItemDrop-$itemId"
                //不需要数据全部同步, 只需要同步,前5和后5
                    needUpdateBySign(signId, language, {sign, ex ->
                        if (sign == null || ex != null){
                            // On this branch completionHandler is never invoked, so callers
                            // receive no result when the sign lookup fails.
                            var msg = "装备：$itemId, sign获取失败，error:${ex?.localizedMessage}, by D2ItemUtils"
                            msg = msg.localizedEN("DropRequest for $itemId, cannot get the sign, by D2ItemUtils")
                            if (!(BuildConfig.BUGLY == "Test" || BuildConfig.BUGLY == "0")){
                                Bugly.report(msg, Constants.dropLogTag)
                            }

                            //再次拿到了sign，来请求掉落信息
                        }else{

                            // The drop request is asynchronous, so the updateSign below runs
                            // before this callback and whatever its outcome.
                            requestDroplistByItemId(itemId, {it, ex ->
                                if (ex != null){
                                    //没拿到数据
                                    TMUtils.runBlockInMainThread {
                                        completionHandler(listOf<DropEntity>())
                                    }
                                }else{
                                    var msg = "装备：$itemId, DropRequest successed，拿到${it.count()}条数据, by D2ItemUtils"
                                    msg = msg.localizedEN("DropRequest for $itemId, successed, get the ${it.count()} records, by D2ItemUtils")
                                    //获取到了数据
                                    if (BuildConfig.BUGLY == "Test" || BuildConfig.BUGLY == "0"){
                                        Bugly.report(msg, Constants.dropLogTag)
                                    }

                                    //同步的数据插入数据库
                                    addDropLists(it)

                                    TMUtils.runBlockInMainThread {
                                        addDropLists(it)
                                        completionHandler(it.take(20))
                                    }

                                }
                            }, language)
                            //再次更新了sign
                            updateSign(signId, sign, language)
                        }
                    })
                }
            }
        }


    }

}
