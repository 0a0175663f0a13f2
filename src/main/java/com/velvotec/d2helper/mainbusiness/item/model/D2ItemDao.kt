/*
 * Maps item-related JSON payloads onto LiteOrm entities and reads them back with their localized
 * text filled in. Each saveAndUpdate method follows the same steps: it loads the rows that exist
 * now and matches incoming JSON objects to them by id. It writes each text into a
 * LocalizedStringEntity under a derived key such as "item-name-<id>", batch-saves those strings
 * before the owning entities, and then deletes or detaches the rows the payload no longer lists.
 * The getLocal methods run one query, then follow nameId, infoId and similar keys to fill the
 * entities' text fields. The two transform methods build the same object graph in memory and never
 * write it.
 */
package com.velvotec.d2helper.mainbusiness.item.model

import com.litesuits.orm.db.assit.QueryBuilder
import com.velvotec.d2helper.mainbusiness.model.CreatureEntity
import com.velvotec.d2helper.mainbusiness.model.DifficultyEntity
import com.velvotec.d2helper.mainbusiness.model.DropEntity
import com.velvotec.d2helper.mainbusiness.model.HeroClassEntity
import com.velvotec.d2helper.mainbusiness.model.ItemEntity
import com.velvotec.d2helper.mainbusiness.model.ItemSetEntity
import com.velvotec.d2helper.mainbusiness.model.ItemSubclassEntity
import com.velvotec.d2helper.mainbusiness.model.LocalizedStringEntity
import com.velvotec.d2helper.mainbusiness.model.RunewordsEntity
import com.velvotec.d2helper.mainbusiness.model.VersionControlEntity
import com.velvotec.tmutils.TMLanguage
import com.velvotec.tmutils.extension.tm_empty
import com.velvotec.tmutils.extension.tm_safeGet
import com.velvotec.tmutils.extension.tm_safeGetInt
import com.velvotec.tmutils.utils.TMJsonUtils
import com.velvotec.tmutils.utils.TMLiteOrmUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * 物品表，只做各种数据存取的事，和LiteOrm做交互
 */
class D2ItemDao {

    companion object {
        /**
         * 保存某个id的物品签名
         */
        @Synchronized fun saveSign(id:String, lang:TMLanguage, sign:String):Long{
            // The record key joins the item id and the language value with "-", so each item keeps
            // one signature per language.
            val obj = VersionControlEntity()
            obj.id = id + "-" + lang.value
            obj.sign = sign
            return obj.save()
        }

        /**
         * 某个物品id对应的签名
         */
        @Synchronized fun getSign(id:String, lang:TMLanguage): String? {
            // The lookup key must be built exactly as saveSign builds it, or the stored signature
            // is never found.
            val obj = TMLiteOrmUtils.queryById(id + "-" + lang.value, VersionControlEntity::class.java)
            // Returns null both when no record exists for this id and language and when the record
            // holds no sign.
            return obj?.sign
        }

        /**
         * jsonArray转db
         */
        @Synchronized fun saveAndUpdateItemSubclasses(jsonArray:JSONArray, classId: String, language: TMLanguage) {
            // These are only the subclasses already stored under this classId. Rows under other
            // classes are never touched by this sync.
            val qb = QueryBuilder(ItemSubclassEntity::class.java).whereEquals("classId", classId)
            val allSubClasses = TMLiteOrmUtils.query(qb)
            // Starts as every stored subclass keyed by id. Each id found in the payload is removed
            // below, so whatever is left at the end was dropped by the server and gets deleted.
            // Rows with a null id are never put in the map, so they are never deleted.
            val needDealSubClass = HashMap<String, ItemSubclassEntity>()
            for (subclass in allSubClasses) {
                val id = subclass.id ?: continue
                needDealSubClass.put(id, subclass)
            }

            // An empty payload returns before anything is written or deleted, so the local
            // subclasses stay exactly as they were.
            if (jsonArray.tm_empty()) return

            // 执行 数据存储和map中的数据更新
            val locStringForSave:ArrayList<LocalizedStringEntity> = ArrayList()
            val subclassForSave = ArrayList<ItemSubclassEntity>()
            for (i in 0 until jsonArray.length()) {
                val json = jsonArray.get(i) as? JSONObject ?: continue
                val subclassId = json.tm_safeGet("id") as? String ?: continue

                // 取得item
                val item = needDealSubClass.get(subclassId) ?: ItemSubclassEntity()
                // Removing the id here is what marks this subclass as still present, so the delete
                // pass at the end skips it.
                needDealSubClass.remove(subclassId)
                item.id = subclassId
                item.classId = classId
                item.icon = json.tm_safeGet("icon") as? String

                // A stored nameId is reused. Otherwise the key is derived from the id, e.g.
                // subclass "axe" gets "subclass-name-axe". A re-sync then always lands on the same
                // string row.
                val namedId = item.nameId ?: "subclass-name-$subclassId"
                // Loads the existing string row, if any, so that setValue only replaces this
                // language's text. Translations saved in other languages survive.
                val name = LocalizedStringEntity.queryByIdOrCreateNew(namedId)
                name.id = namedId
                // Writes the JSON "name" into the slot for the request language only.
                name.setValue(json.tm_safeGet("name") as? String, language)
                locStringForSave.add(name)
                item.nameId = name.id

                // Marks the row with the local sync time, not any time sent by the server.
                item.updateTime = System.currentTimeMillis()
                subclassForSave.add(item)
            }

            // 存取new和update的数据
            TMLiteOrmUtils.saveAll(locStringForSave)
            // Strings and subclasses are saved as two batches. After both saves, every entry still
            // in needDealSubClass is deleted one by one.
            TMLiteOrmUtils.saveAll(subclassForSave)

            // 删除要删除的数据
            needDealSubClass.entries.forEach {
                (key, value) -> value.delete()
            }
        }

        /**
         * 从db取
         */
        @Synchronized fun getLocalSubclasses(classId: String):List<ItemSubclassEntity>{
            // Rows are ordered by the id column at the database level.
            val qb = QueryBuilder(ItemSubclassEntity::class.java)
                    .whereEquals("classId", classId)
                    .appendOrderAscBy("id")
            val allSubClasses = TMLiteOrmUtils.query(qb)
            for (subclass in allSubClasses) {
                // A subclass with no nameId is still returned, only without its name.
                val nameId = subclass.nameId ?: continue
                subclass.name = TMLiteOrmUtils.queryById(nameId, LocalizedStringEntity::class.java)
            }
            return allSubClasses
        }


        /**
         * jsonArray转db
         */
        @Synchronized fun saveAndUpdateItemSets(jsonArray:JSONArray, language: TMLanguage) {
            // Sets are not scoped by any parent, so the whole table is synced against the payload.
            val allItemSets = TMLiteOrmUtils.queryAll(ItemSetEntity::class.java)
            // Works like the subclass map: stored sets keyed by Int id. Ids seen in the payload
            // are removed, and the leftovers are deleted after saving.
            val needDealItemSet = HashMap<Int, ItemSetEntity>()
            for (item in allItemSets) {
                val id = item.id ?: continue
                needDealItemSet.put(id, item)
            }

            // An empty payload leaves every stored set in place.
            if (jsonArray.tm_empty()) return

            // 执行 数据存储和map中的数据更新
            val locStringForSave:ArrayList<LocalizedStringEntity> = ArrayList()
            val itemSetsForSave = ArrayList<ItemSetEntity>()
            for (i in 0 until jsonArray.length()) {
                val json = jsonArray.get(i) as? JSONObject ?: continue
                // Entries without an integer "id" are skipped. A set that is stored but only
                // appears in such entries stays in the map and is deleted.
                val setId = json.tm_safeGetInt("id") ?: continue

                // 取得item
                val item = needDealItemSet.get(setId) ?: ItemSetEntity()
                needDealItemSet.remove(setId)
                item.id = setId

                // Set 5, for example, gets the keys "set-name-5" and "set-info-5" unless the
                // stored row already has its own.
                val namedId = item.nameId ?: "set-name-$setId"
                val name = LocalizedStringEntity.queryByIdOrCreateNew(namedId)
                name.id = namedId
                name.setValue(json.tm_safeGet("name") as? String, language)
                locStringForSave.add(name)
                item.nameId = name.id

                // The info text follows the same reuse-or-derive rule as the name, under a
                // separate key.
                val infoId = item.infoId ?: "set-info-$setId"
                val info = LocalizedStringEntity.queryByIdOrCreateNew(infoId)
                info.id = infoId
                info.setValue(json.tm_safeGet("info") as? String, language)
                locStringForSave.add(info)
                item.infoId = info.id

                item.updateTime = System.currentTimeMillis()
                itemSetsForSave.add(item)
            }

            // 存取new和update的数据
            TMLiteOrmUtils.saveAll(locStringForSave)
            // The same order as the subclass sync: strings first, then sets, then the leftover
            // sets are deleted.
            TMLiteOrmUtils.saveAll(itemSetsForSave)

            // 删除要删除的数据
            needDealItemSet.entries.forEach {
                (key, value) -> value.delete()
            }
        }

        /**
         * 从db取
         */
        @Synchronized fun getLocalSets():List<ItemSetEntity>{
            // Fills name and info for every stored set, in the order the table returns them.
            val allItemSets = TMLiteOrmUtils.queryAll(ItemSetEntity::class.java)
            for (item in allItemSets) {
                val nameId = item.nameId ?: continue
                item.name = TMLiteOrmUtils.queryById(nameId, LocalizedStringEntity::class.java)

                // When nameId is null, the loop continues before it reaches this line, so that
                // set's info is not loaded either.
                val infoId = item.infoId ?: continue
                item.info = TMLiteOrmUtils.queryById(infoId, LocalizedStringEntity::class.java)
            }
            return allItemSets
        }

        /**
         * 从db按id取物品(含name info)
         */
        @Synchronized fun getLocalItems(ids: Array<Int>): ArrayList<ItemEntity> {
            // whereIn matches only the ids that exist. Ids with no row are simply absent from the
            // result, and the order follows the query, not the ids array.
            val qb = QueryBuilder(ItemEntity::class.java).whereIn("id", *ids)
            val allItems = TMLiteOrmUtils.query(qb)
            for (item in allItems) {
                // addItemInfo also attaches the item's set, so the result carries info, set and
                // name.
                addItemInfo(item)
                addItemName(item)
            }
            return allItems
        }


        /**
         * 获取套装信息
         */
        @Synchronized fun addLocalItemSetIfHave(item: ItemEntity) {
            // Items without a setId, or whose set row is missing, are left with set untouched.
            val setId = item.setId ?: return
            val itemSet = TMLiteOrmUtils.queryById(setId, ItemSetEntity::class.java) ?: return

            // The set's name and info are loaded each call. Items sharing a set each get their own
            // ItemSetEntity instance.
            val nameId = itemSet.nameId
            if (nameId != null) {
                itemSet.name = TMLiteOrmUtils.queryById(nameId, LocalizedStringEntity::class.java)
            }

            val infoId = itemSet.infoId
            if (infoId != null) {
                itemSet.info = TMLiteOrmUtils.queryById(infoId, LocalizedStringEntity::class.java)
            }

            item.set = itemSet
        }

        /**
         * 注入 itemInfo
         */
        @Synchronized fun addItemInfo(item: ItemEntity) {
            // If infoId is null, the method returns here, so the set lookup below does not run
            // either.
            val infoId = item.infoId ?: return
            item.info = TMLiteOrmUtils.queryById(infoId, LocalizedStringEntity::class.java)
            addLocalItemSetIfHave(item)
        }

        /**
         * 注入 itemName
         */
        @Synchronized fun addItemName(item: ItemEntity) {
            // When nameId is null, the method returns before baseName is considered. A baseName is
            // attached only to items that also have a name key.
            val nameId = item.nameId ?: return
            item.name = TMLiteOrmUtils.queryById(nameId, LocalizedStringEntity::class.java)
            val baseNameId = item.baseNameId ?: return
            item.baseName = TMLiteOrmUtils.queryById(baseNameId, LocalizedStringEntity::class.java)
        }

        /**
         * 从db端取
         */
        @Synchronized fun getLocalItems(   fetchMethod: D2ItemRequestManager.ItemListFetchMethod,
                                            fetchValue: String,
                                            needName: Boolean = true,
                                            needSort: Boolean = true,
                                            needInfo: Boolean = false,
                                            needSubclass:Boolean = true): List<ItemEntity> {
            // step1 find items
            val allItems:ArrayList<ItemEntity>
            // Each fetch method filters on a different column. The same item can therefore appear
            // under a subclass list, a hero-class list and a set list.
            when (fetchMethod) {
                // Matches the subclassId column against the raw string fetchValue.
                D2ItemRequestManager.ItemListFetchMethod.subclass  -> {
                    val qb = QueryBuilder(ItemEntity::class.java).whereEquals("subclassId", fetchValue)
                    allItems = TMLiteOrmUtils.query(qb)
                }
                // Hero-class lists are stored as the specialHeroId column on the item itself.
                D2ItemRequestManager.ItemListFetchMethod.heroClass -> {
                    val qb = QueryBuilder(ItemEntity::class.java).whereEquals("specialHeroId", fetchValue)
                    allItems = TMLiteOrmUtils.query(qb)
                }
                D2ItemRequestManager.ItemListFetchMethod.setId     -> {
                    // A non-numeric set value yields an empty list with no query, e.g. "abc"
                    // returns [] while "12" queries setId = 12.
                    val setId = fetchValue.toLongOrNull() ?: return ArrayList()
                    val qb = QueryBuilder(ItemEntity::class.java).whereEquals("setId", setId)
                    allItems = TMLiteOrmUtils.query(qb)
                }
            }

            // step2 fill items' name, subclass and info
            if (needName || needSubclass || needInfo) {
                // Enrichment is skipped entirely when no flag is set, which saveAndUpdateItems
                // relies on to load bare rows cheaply.
                for (item in allItems) {
                    if (needName) {
                        addItemName(item)
                    }

                    // 存取 subclass
                    if (needSubclass) {
                        // The subclass is attached only when both the subclass row and its nameId
                        // exist. Otherwise item.subclass is left unset.
                        val subclassId = item.subclassId
                        if (subclassId != null) {
                            val subclass = TMLiteOrmUtils.queryById(subclassId, ItemSubclassEntity::class.java)
                            val nameId = subclass?.nameId
                            if (subclass != null && nameId != null) {
                                subclass.name = TMLiteOrmUtils.queryById(nameId, LocalizedStringEntity::class.java)
                                item.subclass = subclass
                            }
                        }
                    }

                    // 存取 itemInfo
                    if (needInfo) {
                        // Loading info also attaches the item's set through addLocalItemSetIfHave.
                        addItemInfo(item)
                    }
                }
            }

            // 排序并返回
            return if (needSort) allItems.sortedBy { it.id } else allItems
        }

        /**
         * 获取color set数据
         */
        class ColorSet(val color: String, val items: ArrayList<ItemEntity>)

        fun getLocalItemsByColorSet(  fetchMethod: D2ItemRequestManager.ItemListFetchMethod,
                                       fetchValue: String,
                                       needInfo: Boolean = false):ArrayList<ColorSet> {
            val allItems = getLocalItems(fetchMethod, fetchValue, needInfo = needInfo)

            // 初始化数据
            val ruleColors = arrayListOf("dark", "green", "yellow", "blue", "white")
            val mappedResult = HashMap<String, ArrayList<ItemEntity>>()
            for(color in ruleColors) {
                // Pre-filling every color means the lookup below fails only for colors outside
                // this list.
                mappedResult[color] = ArrayList()
            }

            // 读数据
            for (item in allItems) {
                // Items with no color, or a color not in ruleColors, are dropped. For example,
                // items colored green, red and dark give a dark group and a green group, and the
                // red item is left out.
                val color = item.color ?: continue
                // Items keep their sorted-by-id order inside each bucket.
                val colorSet = mappedResult[color] ?: continue
                colorSet.add(item)
            }

            // 变成list返回
            val finalResult = ArrayList<ColorSet>()
            for(color in ruleColors) {
                val colorSet = mappedResult[color] ?: continue
                // Colors with no items are left out, so the result may hold zero to five groups.
                if (colorSet.size <= 0) continue
                finalResult.add(ColorSet(color, colorSet))
            }

            /**
             * Group order follows ruleColors, not how often each color occurs.
             */
            return finalResult
        }

        /**
         * 更新某个物品的全部信息(含name info)
         */
        @Synchronized fun saveAndUpdateItem(id: Int, json: JSONObject, language: TMLanguage): ItemEntity? {
            // 如果请求有数据
            val data = json.tm_safeGet("data") as? JSONObject
            // The sign is read even when data is absent, but it is only stored if data is present.
            val sign = json.tm_safeGet("sign") as? String

            // Without a "data" object nothing is written and the caller gets null.
            if (data == null) return null

            val locStringForSave:ArrayList<LocalizedStringEntity> = ArrayList()

            // 取得item
            val item = TMLiteOrmUtils.queryById(id, ItemEntity::class.java) ?: ItemEntity()
            // The entity id is taken from the payload's "id", while the derived string keys below
            // use the id parameter.
            item.id = data.tm_safeGetInt("id")
            item.color = data.tm_safeGet("color") as? String
            item.level = data.tm_safeGetInt("level")
            item.icon = data.tm_safeGet("icon") as? String
            // Only subclassId is set here. specialHeroId and setId stay as stored, because only
            // the list syncs manage those links.
            item.subclassId = data.tm_safeGet("subclassId") as? String

            val baseNamedId = item.baseNameId ?: "item-basename-$id"
            // Reusing the stored row lets setValue change one language while other translations
            // stay.
            val baseName = LocalizedStringEntity.queryByIdOrCreateNew(baseNamedId)
            baseName.id = baseNamedId
            baseName.setValue(data.tm_safeGet("base_name") as? String, language)
            locStringForSave.add(baseName)
            item.baseNameId = baseNamedId
            // The strings are also attached to the returned item, so the caller can show it
            // without another lookup.
            item.baseName = baseName

            val namedId = item.nameId ?: "item-name-$id"
            val name = LocalizedStringEntity.queryByIdOrCreateNew(namedId)
            name.id = namedId
            name.setValue(data.tm_safeGet("name") as? String, language)
            // The English name is always written to the EnglishUS slot, whatever the request
            // language. When the request language is EnglishUS, "name_en" overwrites "name".
            name.setValue(data.tm_safeGet("name_en") as? String, TMLanguage.EnglishUS)
            locStringForSave.add(name)
            item.nameId = namedId
            item.name = name

            val infoId = item.infoId ?: "item-info-$id"
            val info = LocalizedStringEntity.queryByIdOrCreateNew(infoId)
            info.id = infoId
            info.setValue(data.tm_safeGet("info") as? String, language)
            locStringForSave.add(info)
            item.infoId = infoId
            item.info = info

            // Storing the sign with the item records which payload version the row came from.
            item.sign = sign

            // 执行存储
            TMLiteOrmUtils.saveAll(locStringForSave)
            // The strings are saved before the item itself, all within this one call.
            item.save()

            return item
        }

        /**
         * jsonArray
         */
        fun transformItemsJSONArrayToEntity(jsonArray:JSONArray, language: TMLanguage):List<ItemEntity> {
            // Builds display entities from a list payload without reading or writing the database.
            // Nothing returned here is saved.
            if (jsonArray.tm_empty()) return emptyList()

            val allEntities = ArrayList<ItemEntity>()

            // 执行 数据转换
            for (i in 0 until jsonArray.length()) {
                val json = jsonArray.get(i) as? JSONObject ?: continue
                // Entries without an integer id are skipped, so the result can be shorter than the
                // array.
                val id = json.tm_safeGetInt("id") ?: continue

                // 取得item
                val item = ItemEntity()
                item.id = id
                item.color = json.tm_safeGet("color") as? String
                item.level = json.tm_safeGetInt("level")
                item.icon = json.tm_safeGet("icon") as? String

                // A newly built entity has no stored key to reuse, so the derived keys here match
                // the ones saveAndUpdateItems would write for the same id.
                val baseNamedId = item.baseNameId ?: "item-basename-$id"
                // A new string object holds only the languages set below. Other translations
                // already stored locally are not merged in.
                val baseName = LocalizedStringEntity()
                baseName.id = baseNamedId
                baseName.setValue(json.tm_safeGet("base_name") as? String, language)
                item.baseNameId = baseName.id
                item.baseName = baseName

                val namedId = item.nameId ?: "item-name-$id"
                val name = LocalizedStringEntity()
                name.id = namedId
                name.setValue(json.tm_safeGet("name") as? String, language)
                name.setValue(json.tm_safeGet("name_en") as? String, TMLanguage.EnglishUS)
                item.nameId = name.id
                item.name = name

                val infoId = item.infoId ?: "item-info-$id"
                val info = LocalizedStringEntity()
                info.id = infoId
                info.setValue(json.tm_safeGet("info") as? String, language)
                item.infoId = info.id
                item.info = info

                // Only this list conversion reads "comment_count". The database sync methods leave
                // that field alone.
                item.commentCount = json.tm_safeGetInt("comment_count")
                item.updateTime = System.currentTimeMillis()
                item.subclassId = json.tm_safeGet("subclassId") as? String

                allEntities.add(item)
            }

            // Returns a read-only copy of the built list.
            return allEntities.toList()
        }

        /**
         * jsonArray转db
         */
        @Synchronized fun saveAndUpdateItems(jsonArray:JSONArray,
                                              fetchMethod: D2ItemRequestManager.ItemListFetchMethod,
                                              fetchValue: String,
                                              language: TMLanguage) {
            // An empty payload returns before the local list is even loaded, so no item is deleted
            // or detached.
            if (jsonArray.tm_empty()) return

            // 删除标记删除
            val allItems = getLocalItems(fetchMethod, fetchValue, false, false, false, false)
            val needDealItems = HashMap<Int, ItemEntity>()
            for (item in allItems) {
                val id = item.id ?: continue
                needDealItems.put(id, item)
            }

            // 执行 数据存储和map中的数据更新
            val locStringForSave:ArrayList<LocalizedStringEntity> = ArrayList()
            val itemsForSave = ArrayList<ItemEntity>()
            for (i in 0 until jsonArray.length()) {
                val json = jsonArray.get(i) as? JSONObject ?: continue
                val id = json.tm_safeGetInt("id") ?: continue

                // 取得item
                val item = needDealItems.get(id) ?: TMLiteOrmUtils.queryById(id, ItemEntity::class.java) ?: ItemEntity()
                // Removing the id here keeps the item out of the clean-up pass below.
                needDealItems.remove(id)
                // Attaches the item to the list being synced by writing the matching link column.
                when (fetchMethod) {
                    D2ItemRequestManager.ItemListFetchMethod.subclass  -> {
                        item.subclassId = fetchValue
                    }
                    D2ItemRequestManager.ItemListFetchMethod.heroClass -> {
                        item.specialHeroId = fetchValue
                    }
                    D2ItemRequestManager.ItemListFetchMethod.setId     -> {
                        // fetchValue must parse as an Int here, or toInt throws and nothing is
                        // saved.
                        item.setId = fetchValue.toInt()
                    }

                }
                item.id = id
                item.color = json.tm_safeGet("color") as? String
                item.level = json.tm_safeGetInt("level")
                item.icon = json.tm_safeGet("icon") as? String

                val baseNamedId = item.baseNameId ?: "item-basename-$id"
                // The string rows are loaded and updated in place, the same way saveAndUpdateItem
                // does it, so both paths share the "item-basename-<id>", "item-name-<id>" and
                // "item-info-<id>" keys.
                val baseName = LocalizedStringEntity.queryByIdOrCreateNew(baseNamedId)
                baseName.id = baseNamedId
                baseName.setValue(json.tm_safeGet("base_name") as? String, language)
                locStringForSave.add(baseName)
                item.baseNameId = baseNamedId

                val namedId = item.nameId ?: "item-name-$id"
                val name = LocalizedStringEntity.queryByIdOrCreateNew(namedId)
                name.id = namedId
                name.setValue(json.tm_safeGet("name") as? String, language)
                // As in saveAndUpdateItem, the English name is always refreshed from "name_en".
                name.setValue(json.tm_safeGet("name_en") as? String, TMLanguage.EnglishUS)
                locStringForSave.add(name)
                item.nameId = namedId

                val infoId = item.infoId ?: "item-info-$id"
                val info = LocalizedStringEntity.queryByIdOrCreateNew(infoId)
                info.id = infoId
                info.setValue(json.tm_safeGet("info") as? String, language)
                locStringForSave.add(info)
                item.infoId = infoId

                // Only updateTime changes on every sync. Fields such as sign are kept from the
                // stored row.
                item.updateTime = System.currentTimeMillis()
                itemsForSave.add(item)
            }

            // 存取new和update的数据
            TMLiteOrmUtils.saveAll(locStringForSave)
            // After saving, each item left in needDealItems is handled by list type. Subclass
            // lists delete the row. Hero-class and set lists only clear the link column and save,
            // so the item stays for any other list that still shows it.
            TMLiteOrmUtils.saveAll(itemsForSave)

            // 删除要删除的数据
            needDealItems.entries.forEach {
                (key, value) ->
                    if (fetchMethod == D2ItemRequestManager.ItemListFetchMethod.subclass) {
                        value.delete()
                    } else if (fetchMethod == D2ItemRequestManager.ItemListFetchMethod.heroClass) {
                        value.specialHeroId = null
                        value.save()
                    }  else if (fetchMethod == D2ItemRequestManager.ItemListFetchMethod.setId) {
                        value.setId = null
                        value.save()
                    }
            }
        }

        /**
         * 建7英雄类并存档
         */
        @Synchronized fun create7HeroClassesIfNeeded():List<HeroClassEntity> {
            // Built-in names for the seven hero classes, keyed by class id with one name per
            // language. hashMapOf does not keep insertion order, so the order of a freshly created
            // result is not fixed.
            val allClasses = hashMapOf("ama" to hashMapOf(TMLanguage.ChineseS to "亚马逊",
                                                          TMLanguage.EnglishUS to "Amazon",
                                                          TMLanguage.ChineseT to "亞馬遜"),
                                       "asn" to hashMapOf(TMLanguage.ChineseS to "刺客",
                                                           TMLanguage.EnglishUS to "Assasin",
                                                          TMLanguage.ChineseT to "刺客"),
                                       "bar" to hashMapOf(TMLanguage.ChineseS to "野蛮人",
                                                          TMLanguage.EnglishUS to "Barbarian",
                                                          TMLanguage.ChineseT to "野蠻人"),
                                       "dru" to hashMapOf(TMLanguage.ChineseS to "德鲁伊",
                                                          TMLanguage.EnglishUS to "Druid",
                                                          TMLanguage.ChineseT to "德魯伊"),
                                       "nec" to hashMapOf(TMLanguage.ChineseS to "死灵法师",
                                                          TMLanguage.EnglishUS to "Necromancer",
                                                          TMLanguage.ChineseT to "死靈法師"),
                                       "pal" to hashMapOf(TMLanguage.ChineseS to "圣骑士",
                                                          TMLanguage.EnglishUS to "Paladin",
                                                          TMLanguage.ChineseT to "聖騎士"),
                                       "sor" to hashMapOf(TMLanguage.ChineseS to "巫师",
                                                          TMLanguage.EnglishUS to "Sorceress",
                                                          TMLanguage.ChineseT to "魔法使"))
            // The count decides the path: exactly seven stored classes are kept and patched, and
            // any other count rebuilds the table.
            val localClasses = TMLiteOrmUtils.queryAll(HeroClassEntity::class.java)

            // With seven classes present, only the missing Traditional Chinese names are filled
            // in. Other languages are not touched.
            if (localClasses.size == 7) {
                // 尝试补充繁体中文数据
                for(heroClass in localClasses) {
                    val nameId = heroClass.nameId ?: continue
                    heroClass.name = TMLiteOrmUtils.queryById(nameId, LocalizedStringEntity::class.java)
                    // A blank or missing ChineseT value triggers the patch, and so does a missing
                    // name row, since the null-safe call makes the check null.
                    if (heroClass.name?.value(TMLanguage.ChineseT).isNullOrBlank()) {
                        // 可以进行繁体中文更新
                        val id = heroClass.id ?: continue
                        // Only class ids in the built-in map can be patched. Unknown ids are
                        // skipped.
                        val newClass = allClasses[id] ?: continue
                        val traClassName = newClass[TMLanguage.ChineseT] ?: continue
                        heroClass.name?.setValue(traClassName, TMLanguage.ChineseT)
                        // Only the string row is saved. The class row itself is unchanged.
                        heroClass.name?.save()
                    }
                }
                // The stored classes are returned, with names attached wherever a nameId exists.
                return localClasses
            }

            // 删除原来的班级
            for (heroClass in localClasses) {
                // Any other count, including zero, clears the table so it can be rebuilt from the
                // built-in map.
                heroClass.delete()
            }

            // 写入新的7个班级
            val result = ArrayList<HeroClassEntity>()
            allClasses.forEach {
                (classId, className) ->
                    // 准备好名称
                    val newClass = HeroClassEntity()
                    // The name row's id is "heroclass-name-<classId>", e.g. "heroclass-name-ama".
                    // All three languages are set at once from the map.
                    val newClassName = LocalizedStringEntity()
                    newClass.id = classId
                    newClassName.id = "heroclass-name-$classId"
                    newClassName.zh_CN = className[TMLanguage.ChineseS]
                    newClassName.en_US = className[TMLanguage.EnglishUS]
                    newClassName.zh_TW = className[TMLanguage.ChineseT]
                    // The name is saved before the class that points to it.
                    newClassName.save()

                    newClass.nameId = newClassName.id
                    newClass.name = newClassName
                    newClass.save()

                    result.add(newClass)
            }

            // Holds all seven new classes, in the map's iteration order.
            return result
        }


        /**
         * LocalItem中，获取全部Runeword
         */
        @Synchronized fun getLocalRunewords():List<RunewordsEntity> {
            // Each runeword gets its name, and also its info and stuff through
            // addInfoAndStuffForRunewords.
            val allItemSets = TMLiteOrmUtils.queryAll(RunewordsEntity::class.java)
            for (item in allItemSets) {
                // Runewords without a nameId are returned with no name, info or stuff loaded.
                val nameId = item.nameId ?: continue
                item.name = TMLiteOrmUtils.queryById(nameId, LocalizedStringEntity::class.java)

                // 添加info信息
                addInfoAndStuffForRunewords(item)
            }
            return allItemSets
        }

        /**
         * LocalItem中，获取某个id的Runeword
         */
        @Synchronized fun getLocalRunewords(rwId:Int):RunewordsEntity? {
            // Returns null when the id is unknown.
            val rw = TMLiteOrmUtils.queryById(rwId, RunewordsEntity::class.java)
            if (rw != null) {
                // When nameId is null, the runeword is returned before its info and stuff are
                // loaded.
                val nameId = rw.nameId ?: return rw
                rw.name = TMLiteOrmUtils.queryById(nameId, LocalizedStringEntity::class.java)

                // 添加info信息
                addInfoAndStuffForRunewords(rw)
            }
            return rw
        }

        /**
         * 获取info和stuff
         */
        fun addInfoAndStuffForRunewords(runeword: RunewordsEntity) {
            val infoId = runeword.infoId
            if (infoId != null) {
                runeword.info = TMLiteOrmUtils.queryById(infoId, LocalizedStringEntity::class.java)
            }

            val stuffId = runeword.stuffId
            if (stuffId != null) {
                runeword.stuff = TMLiteOrmUtils.queryById(stuffId, LocalizedStringEntity::class.java)
            }
        }

        /**
         * jsonArray转entity
         */
        fun transformRunewordsJSONArrayToEntity(jsonArray:JSONArray, language: TMLanguage):List<RunewordsEntity> {
            // Converts a runeword list payload into entities in memory, including new rune
            // ItemEntity objects. Nothing is read from or written to the database.
            if (jsonArray.tm_empty()) return emptyList()

            // 执行 数据转换
            val allEntity = ArrayList<RunewordsEntity>()
            for (i in 0 until jsonArray.length()) {
                val json = jsonArray.get(i) as? JSONObject ?: continue
                val id = json.tm_safeGetInt("id") ?: continue

                // 取得runeword
                val rw = RunewordsEntity()
                rw.id = id

                val namedId = rw.nameId ?: "rw-name-$id"
                val name = LocalizedStringEntity()
                name.id = namedId
                name.setValue(json.tm_safeGet("name") as? String, language)
                // Language-specific fields are applied after the generic "name". When the request
                // language is ChineseS, for example, "name_zh_CN" wins over "name".
                name.setValue(json.tm_safeGet("name_zh_CN") as? String, TMLanguage.ChineseS)
                name.setValue(json.tm_safeGet("name_zh_TW") as? String, TMLanguage.ChineseT)
                name.setValue(json.tm_safeGet("name_en_US") as? String, TMLanguage.EnglishUS)
                rw.nameId = name.id
                rw.name = name


                val infoId = rw.infoId ?: "rw-info-$id"
                val info = LocalizedStringEntity()
                info.id = infoId
                info.setValue(json.tm_safeGet("info") as? String, language)
                rw.infoId = info.id
                rw.info = info

                val stuffId = rw.stuffId ?: "rw-stuff-$id"
                val stuff = LocalizedStringEntity()
                stuff.id = stuffId
                stuff.setValue(json.tm_safeGet("stuff") as? String, language)
                rw.stuffId = stuff.id
                rw.stuff = stuff

                rw.commentCount = json.tm_safeGetInt("comment_count")


                // 符文赋值
                val runeIds = ArrayList<Pair<Int, Int>>()
                val runeNums = ArrayList<Pair<Int, String>>()
                // Only runewords with a non-empty "runes" array reach the result. A runeword
                // without runes is left out.
                val runes = json.tm_safeGet("runes") as? JSONArray
                if (!(runes == null || runes.tm_empty())) {
                    val runesForRw = ArrayList<ItemEntity>()
                    for (j in 0 until runes.length()) {
                        val runeJson = runes.get(j) as? JSONObject ?: continue
                        val runeId = runeJson.tm_safeGetInt("item_id") ?: continue

                        val rune = ItemEntity()
                        rune.id = runeId
                        // Runes are stored as items in the fixed subclass "runes", so they share
                        // item keys such as "item-name-<runeId>".
                        rune.subclassId = "runes"
                        rune.level = runeJson.tm_safeGetInt("rune_level")
                        rune.icon = runeJson.tm_safeGet("rune_icon") as? String
                        rune.color = runeJson.tm_safeGet("rune_color") as? String

                        val runeNamedId = rune.nameId ?: "item-name-$runeId"
                        val runeName = LocalizedStringEntity()
                        runeName.id = runeNamedId
                        runeName.setValue(runeJson.tm_safeGet("rune_name") as? String, language)
                        runeName.setValue(runeJson.tm_safeGet("rune_name_en") as? String, TMLanguage.EnglishUS)
                        rune.nameId = runeNamedId
                        rune.name = runeName

                        val runeInfoId = rune.infoId ?: "item-info-$runeId"
                        val runeInfo = LocalizedStringEntity()
                        runeInfo.id = runeInfoId
                        runeInfo.setValue(runeJson.tm_safeGet("rune_info") as? String, language)
                        rune.infoId = runeInfo.id
                        rune.info = runeInfo

                        // A rune without "order" is left out of runesForRw, runeIds and runeNums.
                        val runeOrder = runeJson.tm_safeGetInt("order") ?: continue
                        rune.updateTime = System.currentTimeMillis()
                        // Pairs are (order, runeId), so they can be sorted by their place in the
                        // word before the ids are joined.
                        runeIds.add(Pair(runeOrder, runeId))

                        // rune_info 为json时取其中的数字符文id
                        val runeInfoJson = runeInfo.value() ?: ""
                        val numberRuneId = TMJsonUtils.safeBuildJsonObject(runeInfoJson)?.tm_safeGet("id") as? String
                        if (numberRuneId != null) {
                            runeNums.add(Pair(runeOrder, numberRuneId))
                        }

                        runesForRw.add(rune)
                    }

                    // 排序，写入字段
                    if (runeIds.size > 1) runeIds.sortBy {it.first}
                    // Sorting by order gives the word's rune sequence. For example, pairs (2, 31)
                    // and (1, 30) become "30-31".
                    if (runeNums.size > 1) runeNums.sortBy {it.first}
                    rw.runeIds = runeIds.map {it.second}.joinToString("-")
                    // runeIds and runeNums are sorted, but runesForRw stays in payload order.
                    rw.runesList = (runesForRw)
                    rw.runeNums = runeNums.map {it.second}.joinToString("-")
                        rw.updateTime = System.currentTimeMillis()
                    allEntity.add(rw)
                }
            }

            return allEntity.toList()
        }

        /**
         * jsonArray转db
         */
        @Synchronized fun saveAndUpdateRunewords(jsonArray:JSONArray, language: TMLanguage) {
            // Like the set sync, this covers the whole runeword table.
            val allRuneWords = TMLiteOrmUtils.queryAll(RunewordsEntity::class.java)
            val needDealRuneWords = HashMap<Int, RunewordsEntity>()
            for (rw in allRuneWords) {
                val id = rw.id ?: continue
                needDealRuneWords.put(id, rw)
            }

            // An empty payload leaves every stored runeword in place.
            if (jsonArray.tm_empty()) return

            // 执行 数据存储和map中的数据更新
            val locStringForSave:ArrayList<LocalizedStringEntity> = ArrayList()
            val itemForSave = ArrayList<ItemEntity>()
            val rwForSave = ArrayList<RunewordsEntity>()
            for (i in 0 until jsonArray.length()) {
                val json = jsonArray.get(i) as? JSONObject ?: continue
                val id = json.tm_safeGetInt("id") ?: continue

                // 取得runeword
                val rw = needDealRuneWords.get(id) ?: RunewordsEntity()
                needDealRuneWords.remove(id)
                rw.id = id

                val namedId = rw.nameId ?: "rw-name-$id"
                val name = LocalizedStringEntity.queryByIdOrCreateNew(namedId)
                name.id = namedId
                name.setValue(json.tm_safeGet("name") as? String, language)
                // The per-language fields are written after "name", so they override it in their
                // own language slot.
                name.setValue(json.tm_safeGet("name_zh_CN") as? String, TMLanguage.ChineseS)
                name.setValue(json.tm_safeGet("name_zh_TW") as? String, TMLanguage.ChineseT)
                name.setValue(json.tm_safeGet("name_en_US") as? String, TMLanguage.EnglishUS)
                locStringForSave.add(name)
                rw.nameId = name.id

                val infoId = rw.infoId ?: "rw-info-$id"
                val info = LocalizedStringEntity.queryByIdOrCreateNew(infoId)
                info.id = infoId
                info.setValue(json.tm_safeGet("info") as? String, language)
                locStringForSave.add(info)
                rw.infoId = info.id

                // The "stuff" text gets its own key, "rw-stuff-<id>", under the same
                // reuse-or-derive rule.
                val stuffId = rw.stuffId ?: "rw-stuff-$id"
                val stuff = LocalizedStringEntity.queryByIdOrCreateNew(stuffId)
                stuff.id = stuffId
                stuff.setValue(json.tm_safeGet("stuff") as? String, language)
                locStringForSave.add(stuff)
                rw.stuffId = stuff.id

                // 符文赋值
                val runeIds = ArrayList<Pair<Int, Int>>()
                val runeNums = ArrayList<Pair<Int, String>>()
                val runes = json.tm_safeGet("runes") as? JSONArray
                // A runeword whose "runes" array is missing or empty is removed from the delete
                // map above but never saved, so its stored row stays as it was.
                if (!(runes == null || runes.tm_empty())) {
                    for (j in 0 until runes.length()) {
                        val runeJson = runes.get(j) as? JSONObject ?: continue
                        val runeId = runeJson.tm_safeGetInt("item_id") ?: continue
                        // A rune already stored as an item, e.g. from a subclass list, is updated
                        // in place rather than replaced.
                        val rune = TMLiteOrmUtils.queryById(runeId, ItemEntity::class.java) ?: ItemEntity()
                        rune.id = runeId
                        rune.subclassId = "runes"
                        rune.level = runeJson.tm_safeGetInt("rune_level")
                        rune.icon = runeJson.tm_safeGet("rune_icon") as? String
                        rune.color = runeJson.tm_safeGet("rune_color") as? String

                        val runeNamedId = rune.nameId ?: "item-name-$runeId"
                        val runeName = LocalizedStringEntity.queryByIdOrCreateNew(runeNamedId)
                        runeName.id = runeNamedId
                        runeName.setValue(runeJson.tm_safeGet("rune_name") as? String, language)
                        runeName.setValue(runeJson.tm_safeGet("rune_name_en") as? String, TMLanguage.EnglishUS)
                        locStringForSave.add(runeName)
                        rune.nameId = runeName.id

                        val runeInfoId = rune.infoId ?: "item-info-$runeId"
                        val runeInfo = LocalizedStringEntity.queryByIdOrCreateNew(runeInfoId)
                        runeInfo.id = runeInfoId
                        runeInfo.setValue(runeJson.tm_safeGet("rune_info") as? String, language)
                        locStringForSave.add(runeInfo)
                        rune.infoId = runeInfo.id

                        // Runes without "order" are not saved or linked, even though their name
                        // and info strings were already queued for saving.
                        val runeOrder = runeJson.tm_safeGetInt("order") ?: continue
                        rune.updateTime = System.currentTimeMillis()
                        itemForSave.add(rune)
                        runeIds.add(Pair(runeOrder, runeId))

                        // rune_info 为json时取其中的数字符文id
                        val runeInfoJson = runeInfo.value() ?: ""
                        // Same runeNums rule as in the transform method: a string "id" inside JSON
                        // rune info is collected under the rune's order.
                        val numberRuneId = TMJsonUtils.safeBuildJsonObject(runeInfoJson)?.tm_safeGet("id") as? String
                        if (numberRuneId != null) {
                            runeNums.add(Pair(runeOrder, numberRuneId))
                        }
                    }

                    // 排序，写入字段
                    if (runeIds.size > 1) runeIds.sortBy {it.first}
                    if (runeNums.size > 1) runeNums.sortBy {it.first}
                    // runeIds and runeNums are both "-"-joined in word order. A word whose runes
                    // all lack the JSON id gets an empty runeNums.
                    rw.runeIds = runeIds.map {it.second}.joinToString("-")
                    rw.runeNums = runeNums.map {it.second}.joinToString("-")
                    rw.updateTime = System.currentTimeMillis()
                    rwForSave.add(rw)
                }
            }

            // 存取new和update的数据
            TMLiteOrmUtils.saveAll(locStringForSave)
            TMLiteOrmUtils.saveAll(itemForSave)
            // Strings, then rune items, then runewords are saved. After that, each runeword not
            // present in the payload is deleted.
            TMLiteOrmUtils.saveAll(rwForSave)

            // 删除要删除的数据
            needDealRuneWords.entries.forEach {
                (key, value) -> value.delete()
            }
        }

        /**
         * 获取物品掉落
         */
        @Synchronized fun getLocalItemDrops(itemId:Int, language: TMLanguage):List<DropEntity> {
            // step1. 寻找掉落关系
            val qb = QueryBuilder(DropEntity::class.java).whereEquals("itemId", itemId)
            // These are all drop links for this item, each naming a difficulty and a creature.
            val allDrops = TMLiteOrmUtils.query(qb)

            // Lookups are cached per call, so a creature that drops the item on several
            // difficulties is queried only once.
            val allDifficultyEntity = HashMap<Int, DifficultyEntity>()
            val allCreatureEntity = HashMap<Int, CreatureEntity>()
            val allLocalizedEntity = HashMap<String, LocalizedStringEntity>()
            for (drop in allDrops) {
                // 收集到要取数据
                val difficultyId = drop.difficultyId ?: continue
                // Drops with a missing difficultyId or creatureId stay in the result without
                // entities attached.
                val creatureId = drop.creatureId ?: continue

                // 注入难度
                val difficulty = allDifficultyEntity.get(difficultyId) ?: TMLiteOrmUtils.queryById(difficultyId, DifficultyEntity::class.java) ?: continue
                allDifficultyEntity.put(difficultyId, difficulty)

                // 注入生物
                val creature = allCreatureEntity.get(creatureId) ?: TMLiteOrmUtils.queryById(creatureId, CreatureEntity::class.java) ?: continue
                allCreatureEntity.put(creatureId, creature)

                drop.difficulty = difficulty
                // These are attached before the names are loaded. A missing name row later leaves
                // the drop linked but unnamed.
                drop.creature = creature

                // 注入难度名称
                val difficultyNameId = difficulty.nameId ?: continue
                val creatureNameId = creature.nameId ?: continue
                // Both names are cached only after both are found. When the creature name lookup
                // fails, the difficulty name just loaded is not cached, though it is already
                // attached.
                val difficultyName = allLocalizedEntity.get(difficultyNameId) ?: TMLiteOrmUtils.queryById(difficultyNameId, LocalizedStringEntity::class.java) ?: continue
                difficulty.nameEntity = difficultyName
                val creatureName = allLocalizedEntity.get(creatureNameId) ?: TMLiteOrmUtils.queryById(creatureNameId, LocalizedStringEntity::class.java) ?: continue
                creature.nameEntity = creatureName
                allLocalizedEntity.put(difficultyNameId, difficultyName)
                allLocalizedEntity.put(creatureNameId, creatureName)
            }

            // Returns every drop row for the item in query order, including any that could not be
            // filled in.
            return allDrops
        }

        /**
         * 保存物品掉落
         */
        @Synchronized fun saveAndUpdateItemDrops(itemId:Int, jsonArray:JSONArray, language: TMLanguage) {
            // step1. 寻找掉落关系
            val qb = QueryBuilder(DropEntity::class.java).whereEquals("itemId", itemId)
            // The old drop links are read before the empty check, but an empty payload returns and
            // keeps them all.
            val allDrops = TMLiteOrmUtils.query(qb)

            if (jsonArray.tm_empty()) return

            // step2. 寻找生物，并全部缓存
            val allCreatures = TMLiteOrmUtils.queryAll(CreatureEntity::class.java)
            val needDealCreatures = HashMap<Int, CreatureEntity>()
            // Holds creatures first seen in this payload, so a creature listed under several
            // difficulties reuses one entity instead of creating several.
            val needDealNewCreatures = HashMap<Int, CreatureEntity>()
            for (creature in allCreatures) {
                val id = creature.id ?: continue
                needDealCreatures.put(id, creature)
            }

            val locStringForSave:ArrayList<LocalizedStringEntity> = ArrayList()
            val difficultyForSave:ArrayList<DifficultyEntity> = ArrayList()
            val newCreaturesForSave:ArrayList<CreatureEntity> = ArrayList()
            val dropForSave:ArrayList<DropEntity> = ArrayList()
            for (i in 0 until jsonArray.length()) {
                val json = jsonArray.get(i) as? JSONObject ?: continue
                // Each outer entry is one difficulty with its own nested list of creature drops.
                val tdId = json.tm_safeGetInt("difficulty_id") ?: continue

                // 存取难度名称
                val difficulty = TMLiteOrmUtils.queryById(tdId, DifficultyEntity::class.java) ?: DifficultyEntity()
                difficulty.id = tdId
                val difficultyNamedId = difficulty.nameId ?: "difficulty-$tdId"
                val difficultyName = LocalizedStringEntity.queryByIdOrCreateNew(difficultyNamedId)
                difficultyName.id = difficultyNamedId
                difficultyName.setValue(json.tm_safeGet("difficulty_name") as? String, language)
                locStringForSave.add(difficultyName)
                difficulty.nameId = difficultyNamedId
                difficultyForSave.add(difficulty)

                // 存取生物名称
                val drops = json.tm_safeGet("drops") as? JSONArray ?: continue
                if (drops.tm_empty()) continue

                for (j in 0 until drops.length()) {
                    val creatureJson = drops.get(j) as? JSONObject ?: continue
                    val creatureId = creatureJson.tm_safeGetInt("creature_id") ?: continue
                    val creatureName = creatureJson.tm_safeGet("creature_name") as? String ?: continue
                    // A missing rate is stored as an empty string, while a missing creature id or
                    // name skips that drop entirely.
                    val dropRate = creatureJson.tm_safeGet("rate") as? String ?: ""

                    // 获取或创建 生物相信息
                    val creature = needDealCreatures.get(creatureId) ?: needDealNewCreatures.get(creatureId) ?: CreatureEntity()
                    needDealNewCreatures.put(creatureId, creature)
                    creature.id = creatureId

                    // 生物 名字部分
                    val creatureNamedId = creature.nameId ?: "creature-$creatureId"
                    val creatureNameLocalized = LocalizedStringEntity.queryByIdOrCreateNew(creatureNamedId)
                    creatureNameLocalized.id = creatureNamedId
                    creatureNameLocalized.setValue(creatureName, language)
                    creature.nameId = creatureNamedId
                    locStringForSave.add(creatureNameLocalized)
                    newCreaturesForSave.add(creature)

                    // 生物 掉落关系
                    val dropRelation = DropEntity()
                    dropRelation.creatureId = creatureId
                    dropRelation.difficultyId = tdId
                    dropRelation.itemId = itemId
                    dropRelation.rate = dropRate
                    dropForSave.add(dropRelation)
                }
            }

            // step3. 删除oldRelations
            for (delDrop in allDrops) {
                // Old links are deleted before the new ones are saved, so the item ends up with
                // only the links from this payload.
                delDrop.delete()
            }

            // step4. 执行所有存储
            TMLiteOrmUtils.saveAll(locStringForSave)
            TMLiteOrmUtils.saveAll(newCreaturesForSave)
            TMLiteOrmUtils.saveAll(difficultyForSave)
            // Strings, creatures and difficulties are saved before the drops that point at them.
            TMLiteOrmUtils.saveAll(dropForSave)
        }
    }
}
