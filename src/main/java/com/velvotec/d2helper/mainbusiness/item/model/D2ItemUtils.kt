package com.velvotec.d2helper.mainbusiness.item.model

import com.velvotec.d2helper.BuildConfig
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao.Companion.ColorSet
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemDao.Companion.getSign
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemRequestManager.Companion.requestItem
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemRequestManager.Companion.requestItemList
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemRequestManager.Companion.requestItemSetList
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemRequestManager.Companion.requestItemSubclassList
import com.velvotec.d2helper.mainbusiness.item.model.D2ItemRequestManager.Companion.requestSign
import com.velvotec.d2helper.mainbusiness.community.view.build.D2D2ItemSelectorFragment
import com.velvotec.d2helper.mainbusiness.model.DropEntity
import com.velvotec.d2helper.mainbusiness.model.LocalizedStringEntity
import com.velvotec.d2helper.mainbusiness.model.HeroClassEntity
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.d2helper.mainbusiness.model.ItemSetEntity
import com.velvotec.d2helper.mainbusiness.model.ItemSubclassEntity
import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity
import com.velvotec.d2helper.utils.Bugly
import com.velvotec.d2helper.utils.Constants
import com.velvotec.d2helper.utils.localizedEN
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.TMRegionManager
import com.velvotec.tmutils.TMUtils
import com.velvotec.d2helper.mainbusiness.item.model.getNewestItemSubclasses as loadNewestItemSubclasses
import com.velvotec.d2helper.mainbusiness.item.model.getNewestRunewordsList as loadNewestRunewordsList
import com.velvotec.d2helper.mainbusiness.item.model.syncRemoteItemDrops as loadRemoteItemDrops
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class D2ItemUtils{

    companion object {
        /** A null language means the user's language. */
        private fun lang(language: TMLanguage?): TMLanguage = language ?: TMRegionManager.shared().userLanguage()

        /**
         * Looks up the locally stored sign for id and then asks the server for the current one.
         * Completion receives the remote sign when it differs from the local one (also when
         * nothing is stored yet, so a fresh install syncs), and null when the local data is up
         * to date. On request failure it receives null together with the exception.
         */
        internal fun needUpdateBySign(id: String, language: TMLanguage, completion: (String?,Exception?)->Unit) {
            val sign = getSign(id, language)
            //get new sign
            requestSign(id, SignUpdateCheck(sign ?: "", completion, id), SignUpdateFailure(completion, id))
        }

        /**
         * Fetches the subclasses of classId and stores them. The sign is saved only when both
         * signId and saveSign are given, after the list is stored. Completion runs on the main
         * thread; on failure it gets a null list and the exception.
         */
        fun syncRemoteItemSubclassesToLocal(classId:String, language: TMLanguage? = TMRegionManager.shared().userLanguage(),
                                            signId: String? = null, saveSign: String? = null,
                                            completion: (List<ItemSubclassEntity>?, Exception?)->Unit){

            requestItemSubclassList(classId, lang(language),
                SyncRemoteItemSubclassesSuccessHandler(classId, lang(language), saveSign, signId, completion),
                SyncRemoteItemSubclassesErrorHandler(completion))
        }

        /**
         * Delivers the cached subclasses at once, then calls syncedHandler exactly once. It gets
         * fresh remote data when a new sign arrived, and otherwise null with any exception. Both
         * handlers run on the main thread.
         */
        fun getNewestItemSubclasses(classId:String, signId: String, language: TMLanguage? = TMRegionManager.shared().userLanguage(), localCompletionHandler: (List<ItemSubclassEntity>) -> Unit, syncedHandler: (List<ItemSubclassEntity>?, Exception?) -> Unit){
            GlobalScope.launch {
                loadNewestItemSubclasses(classId, signId, lang(language), localCompletionHandler, syncedHandler)
            }
        }

        /**
         * Completion runs on the main thread.
         */
        fun getLocalItems(ids:Array<Int>, completion: (ArrayList<ItemEntity>) -> Unit){
            GlobalScope.launch {
                loadLocalItems(ids, completion)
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
         * The item is stored before success runs on the main thread; success gets null when the
         * stored sign is still current. Fail runs on the main thread too.
         */
        fun syncItem(id: Int, sign: String?, language: TMLanguage? = TMRegionManager.shared().userLanguage(), success: (ItemEntity?) -> Unit, fail: (e: Exception?) -> Unit) {
            requestItem(id, sign, lang(language), SyncItemCallback(id, lang(language), success), SyncItemFailure(fail))
        }


        /**
         * On success the list is stored before completion is called with the stored items grouped
         * by colour. On failure completion gets null and the exception. Both on the main thread.
         */
        fun syncRemoteItemsToLocal(fetchMethod: D2ItemRequestManager.ItemListFetchMethod, fetchValue: String,
                                   language: TMLanguage? = TMRegionManager.shared().userLanguage(),
                                   signId: String? = null, saveSign: String? = null, needItemInfo: Boolean = false,
                                   completion: (ArrayList<ColorSet>?, Exception?)->Unit){

            requestItemList(fetchMethod, fetchValue, lang(language),
                SyncRemoteItemsSuccessHandler(fetchMethod, fetchValue, lang(language), saveSign, signId, needItemInfo, completion),
                SyncRemoteItemsErrorHandler(completion))
        }

        /**
         * The local list is delivered first. With a signId the remote sync runs when the sign
         * changed or nothing is stored locally; without one it always runs.
         */
        fun getNewestItemsList(fetchMethod: D2ItemRequestManager.ItemListFetchMethod, fetchValue: String, signId: String?,
                               needItemInfoStatic: Boolean = false, language: TMLanguage? = TMRegionManager.shared().userLanguage(),
                               localCompletionHandler: (ArrayList<ColorSet>) -> Unit,
                               syncedHandler: (ArrayList<ColorSet>?, Exception?) -> Unit){
            //newset itemsList we have

            GlobalScope.launch {
                NewestItemsListFetch(fetchMethod, fetchValue, needItemInfoStatic, signId, lang(language), localCompletionHandler, syncedHandler).run()
            }
        }


        /**
         * Same contract as syncRemoteItemSubclassesToLocal: the sets are stored, then the sign
         * when both values are given; on failure the list is null.
         */
        fun syncRemoteItemSetsToLocal(language: TMLanguage? = TMRegionManager.shared().userLanguage(), signId: String? = null,saveSign: String? = null,
                                      completion: (List<ItemSetEntity>?, Exception?)->Unit){

            requestItemSetList(lang(language),
                SyncRemoteItemSetsSuccessHandler(lang(language), saveSign, signId, completion),
                SyncRemoteItemSetsErrorHandler(completion))
        }

        /**
         * Cached sets are delivered first. The remote refresh runs only when a new sign was
         * returned; otherwise null goes out with any exception.
         */
        fun getNewestItemSets(signId: String,language: TMLanguage? = TMRegionManager.shared().userLanguage(), localCompletionHandler: (List<ItemSetEntity>) -> Unit, syncedHandler: (List<ItemSetEntity>?, Exception?) -> Unit){
            GlobalScope.launch {
                loadNewestItemSets(signId, lang(language), localCompletionHandler, syncedHandler)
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
         * Hot items are not stored. No sign is involved, so this always hits the network.
         */
        fun requestHotItemList(language: TMLanguage? = TMRegionManager.shared().userLanguage(), completion: (List<ItemEntity>?, Exception?) ->Unit){
            D2ItemRequestManager.requestHotItemList(lang(language), HotItemListCallback(lang(language), completion), HotItemListFailure(completion))
        }


        fun requestHotRunewordsList(language: TMLanguage? = TMRegionManager.shared().userLanguage(), completion: (List<RunewordsEntity>?, Exception?) ->Unit){
            D2ItemRequestManager.requestHotRunewordsList(lang(language), HotRunewordsListCallback(lang(language), completion), HotRunewordsListFailure(completion))
        }


        /**
         * Whole-list sync. The sign is saved only when both signId and saveSign are non-null.
         */
        fun syncRemoteRunewordsListToLocal(language: TMLanguage? = TMRegionManager.shared().userLanguage(), signId: String? = null, saveSign: String? = null, completion: (List<RunewordsEntity>?, Exception?)->Unit){

            D2ItemRequestManager.requestRunewordsList(
                lang(language),
                RunewordsListSyncSaved(lang(language), saveSign, signId, completion),
                RunewordsListSyncErrorCallback(completion))
        }
        /**
         * This fetches the full runeword list, stores it all, and returns only the entry matching
         * rwId, or null when the list has none. On failure null is returned with the exception.
         */
        fun syncRemoteRunewordsListToLocal(rwId: Int, language: TMLanguage? = TMRegionManager.shared().userLanguage(), signId: String? = null, saveSign: String? = null, completion: (RunewordsEntity?, Exception?)->Unit){

            D2ItemRequestManager.requestRunewordsList(lang(language),
                RunewordSyncSaved(lang(language), saveSign, signId, rwId, completion),
                RunewordSyncErrorCallback(completion))
        }

        fun getNewestRunewordsList(localCompletionHandler: (List<RunewordsEntity>) -> Unit, syncedHandler: (List<RunewordsEntity>?, Exception?) -> Unit, language: TMLanguage? = TMRegionManager.shared().userLanguage()){

            GlobalScope.launch {
                loadNewestRunewordsList(lang(language), { localCompletionHandler(it ?: listOf()) }, syncedHandler)
            }

        }
        /**
         * The local runeword goes out first. A refresh triggered by the list's sign still
         * downloads and stores the whole list before the single entry is returned.
         */
        fun getNewestRunewords(rwId: Int,language: TMLanguage? = TMRegionManager.shared().userLanguage(), localCompletionHandler: (RunewordsEntity?) -> Unit, syncedHandler: (RunewordsEntity?, Exception?) -> Unit){

            GlobalScope.launch {
                NewestRunewordsFetch(rwId, lang(language), localCompletionHandler, syncedHandler).run()
            }
        }

        /**
         * The query runs off the main thread, and completion is posted to the main thread. The
         * report is sent only when BUGLY is neither "Test" nor "0", whether or not any classes
         * were found.
         */
        fun getLocalHeroClasses(completion: (List<HeroClassEntity>)->Unit){

            GlobalScope.launch {
                val classes = D2ItemDao.create7HeroClassesIfNeeded()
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
        fun getLocalItemDrops(itemId: Int, language: TMLanguage? = TMRegionManager.shared().userLanguage(),localCompletionHandler: (List<DropEntity>) -> Unit){

            GlobalScope.launch {
                val drops = D2ItemDao.getLocalItemDrops(itemId, lang(language))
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
         * With fullVolumn set, every drop is requested and stored. Otherwise the stored sign
         * ("ItemDrop-<itemId>") goes with the request and the server answers with no data when
         * nothing changed. completionHandler gets the stored drops on the main thread, or null
         * on failure.
         */
        fun syncRemoteItemDrops(itemId: Int, fullVolumn: Boolean = false, language: TMLanguage? = TMRegionManager.shared().userLanguage(), completionHandler: (List<DropEntity>?) -> Unit){
            GlobalScope.launch {
                loadRemoteItemDrops(itemId, fullVolumn, lang(language), completionHandler)
            }
        }


            /**
         * The names of the stored runes, in the stored order (synced first when none are stored);
         * getItemRuneEntity(index) gives the rune at the same index. Both call back on the main thread.
         */
        fun getItemRunes(fail: (String?) -> Unit, success: (Array<out LocalizedStringEntity>) -> Unit) {
            GlobalScope.launch {
                val runes = D2D2ItemSelectorFragment.subclassItems("runes")
                TMUtils.runBlockInMainThread {
                    if (runes.isEmpty()) fail(null) else success(runes.mapNotNull { it.name }.toTypedArray())
                }
            }
        }

        fun getItemRuneEntity(index: Int, completion: (ItemEntity?) -> Unit) {
            GlobalScope.launch {
                val rune = D2D2ItemSelectorFragment.subclassItems("runes").filter { it.name != null }.getOrNull(index)
                TMUtils.runBlockInMainThread { completion(rune) }
            }
        }

        /** The icon of the stored item with this id (a jewel or rune picked for a slot), or null. */
        fun getJewelImage(id: String?, completion: (String?) -> Unit) {
            getLocalItems(arrayOf(id?.toIntOrNull() ?: -1)) { completion(it.firstOrNull()?.icon) }
        }
    }

}
