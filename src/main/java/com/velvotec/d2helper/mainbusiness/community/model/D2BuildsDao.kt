/*
 * Stores, loads and shares character builds, where a build is a hero index, a title and three
 * encoded strings (skill, player, pet). Each is written as a small JSON object with the keys id,
 * hi, tl, skill, player and pet. Local copies are kept as UserDataEntity rows, written or deleted
 * on a GlobalScope coroutine, after which buildDataChangedObservable is posted on the main thread.
 * Cloud saves and published builds go through TMAccountDataUtils callbacks, which suspendCoroutine
 * turns into one D2RequestResult per call. The companion also holds fixed lookup tables of heroes
 * and equipment positions with localized labels.
 */
package com.velvotec.d2helper.mainbusiness.community.model

import com.velvotec.d2helper.mainbusiness.community.view.build.D2RequestResult
import com.velvotec.d2helper.mainbusiness.model.UserDataEntity
import com.velvotec.d2helper.mainbusiness.tools.D2ToolsDataUtils
import com.velvotec.tmutils.TMBaseObservable
import com.velvotec.tmutils.TMLocalizesString
import com.velvotec.tmutils.TMUtils
import com.velvotec.tmutils.account.TMAccountDataUtils
import com.velvotec.tmutils.account.UserInfo
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The instance side holds only release, reached through shared; all other members live in the
 * companion. release and add map their callbacks the same way. Success wraps an id in
 * Success(Reply(IdData)). Failure yields Failure carrying the error text, with
 * AuthorizationExpirationCode as its code only when that text ends with the code, and null as the
 * code otherwise. For example, a text ending in the code gives Failure(code, text), and any other
 * text gives Failure(null, text).
 */
class D2BuildsDao {
    /**
     * Publishes a build (`d2/user/update-build`); [id] is the published build to update, null for a
     * new one, which is then reviewed. [newName], when given, replaces [name].
     */
    suspend fun release(hi: Int, name: String?, skill: String, player: String, pet: String, user: UserInfo,
                        id: String?, newName: String?): D2RequestResult = suspendCoroutine { c ->
        TMAccountDataUtils.requestAddOrUpdateReleaseBuild(TMAccountDataUtils.DomainType.D2, user, id, hi,
            newName ?: name ?: "", player, pet, skill,
            { c.resume(D2RequestResult.Success(D2RequestResult.Reply(D2RequestResult.IdData(it)))) },
            { c.resume(D2RequestResult.Failure(if (it.endsWith(D2RequestResult.AuthorizationExpirationCode)) D2RequestResult.AuthorizationExpirationCode else null, it)) })
    }

    /**
     * One build as returned by getLocalBuilds or remoteSaveJsonStrToBuildData. updateTime is in
     * seconds since the epoch when read from a local row, and is the current second if the row has
     * none. remoteSaveJsonStrToBuildData always sets it to 0.
     */
    class D2BuildData(val id: String,
                      val heroIndex: Int,
                      val name: String,
                      val skillEncoded: String,
                      val playerEncoded: String,
                      val petEncoded: String,
                      val updateTime: Long)

    /**
     * Pairs a short hero slug with a four-string TMLocalizesString label.
     */
    class HeroInfo(val slug: String, val names: TMLocalizesString)

    /**
     * Describes one equipment slot: which D2PlayerType values may use it, its label, and the item
     * subclasses it accepts, keyed by a lowercase slug.
     */
    class PositionInfo(val enablePlayer: Set<D2PlayerType>,
                       val name: TMLocalizesString,
                       val supportSubclass: Map<String, TMLocalizesString>)

    companion object {
        /**
         * Single lazily built instance used to reach release; Kotlin's default lazy is
         * synchronized, so concurrent first reads still build only one object.
         */
        val shared by lazy { D2BuildsDao() }

        /**
         * Saves a build to the user's cloud saves (`d2/user/add-save`, type bd) under [id], or under a
         * new id (seconds now) when there is none; the reply carries the id it was saved under.
         */
        suspend fun add(id: String?, hi: Int, name: String?, skill: String, player: String, pet: String,
                        user: UserInfo): D2RequestResult = suspendCoroutine { c ->
            val saveId = id?.ifEmpty { null } ?: (System.currentTimeMillis() / 1000).toString()
            // Uses the same keys that saveBuild writes locally, which are the keys
            // remoteSaveJsonStrToBuildData reads; a null name is stored as an empty tl.
            val data = JSONObject()
            data.put("id", saveId)
            data.put("hi", hi)
            data.put("tl", name ?: "")
            data.put("skill", skill)
            data.put("player", player)
            data.put("pet", pet)
            // Stored as a string of seconds and taken from a separate clock read, so it can differ
            // from a timestamp-based saveId by a second; remoteSaveJsonStrToBuildData does not
            // read it back.
            data.put("updateTime", (System.currentTimeMillis() / 1000).toString())
            // The save type Bd, the title and hi are also passed alongside the JSON string. On
            // success the reply carries the saveId computed above rather than any value returned
            // by the request, so a caller that passed a null or empty id learns the new id only
            // from this reply.
            TMAccountDataUtils.requestUploadUserSave(TMAccountDataUtils.DomainType.D2, user, saveId,
                TMAccountDataUtils.UserSaveType.Bd, name ?: "", hi, data.toString(),
                { c.resume(D2RequestResult.Success(D2RequestResult.Reply(D2RequestResult.IdData(saveId)))) },
                { c.resume(D2RequestResult.Failure(if (it.endsWith(D2RequestResult.AuthorizationExpirationCode)) D2RequestResult.AuthorizationExpirationCode else null, it)) })
        }

        /**
         * Eight heroes held in a fixed array, so each is reached by position, from 0 for sor
         * through 7 for war; inserting or reordering entries shifts every later position.
         */
        val heroInfo by lazy {
            arrayOf(
                HeroInfo("sor", TMLocalizesString(
                    "法师", "魔法使", "Sorceress", "Sor")),
                HeroInfo("pal", TMLocalizesString(
                    "圣骑士", "聖騎士", "Paladin", "Pal")),
                HeroInfo("nec", TMLocalizesString(
                    "死灵法师", "死靈法師", "Necromancer", "Nec")),
                HeroInfo("asn", TMLocalizesString(
                    "刺客", "刺客", "Assassin", "Asn")),
                HeroInfo("ama", TMLocalizesString(
                    "亚马逊", "亞馬遜", "Amazon", "Ama")),
                HeroInfo("bar", TMLocalizesString(
                    "野蛮人", "野蠻人", "Barbarian", "Bar")),
                HeroInfo("dru", TMLocalizesString(
                    "德鲁伊", "德魯伊", "Druid", "Dru")),
                HeroInfo("war", TMLocalizesString(
                    "术士", "術士", "Warlock", "War")),
            )
        }

        /**
         * Keyed by D2ItemPosition; mapOf keeps insertion order, so iteration runs from MainHand
         * through RFinger as written. Only MainHand, OffHand, Head and Torsor list Pet in
         * enablePlayer, and the other six positions are Player only. OffHand repeats MainHand's 14
         * weapon slugs and adds shields and preserved_head, for 16 in all. Both finger positions
         * accept the same single rings slug.
         */
        val positionInfo by lazy {
            mapOf(Pair(
                D2ItemPosition.MainHand, PositionInfo(
                    setOf(D2PlayerType.Player, D2PlayerType.Pet),
                    TMLocalizesString("主手", "主手", "Main-Hand", "Main-Hand"),
                    mapOf(
                        Pair("axe", TMLocalizesString(
                            "斧",
                            "斧",
                            "Axe",
                            "Axe"
                        )),
                        Pair("bows", TMLocalizesString(
                            "弓",
                            "弓",
                            "Bows",
                            "Bows"
                        )),
                        Pair("crossbows", TMLocalizesString(
                            "弩",
                            "弩",
                            "Crossbows",
                            "Crossbows"
                        )),
                        Pair("daggers", TMLocalizesString(
                            "匕首",
                            "匕首",
                            "Daggers",
                            "Daggers"
                        )),
                        Pair("fists", TMLocalizesString(
                            "爪",
                            "爪",
                            "Fists",
                            "Fists"
                        )),
                        Pair("javalins", TMLocalizesString(
                            "标枪",
                            "標槍",
                            "Javalins",
                            "Javalins"
                        )),
                        Pair("maces", TMLocalizesString(
                            "钉头锤",
                            "釘頭錘",
                            "Maces",
                            "Maces"
                        )),
                        Pair("polearms", TMLocalizesString(
                            "长柄",
                            "長柄",
                            "Polearms",
                            "Polearms"
                        )),
                        Pair("scepters", TMLocalizesString(
                            "权杖",
                            "權杖",
                            "Scepters",
                            "Scepters"
                        )),
                        Pair("spears", TMLocalizesString(
                            "长矛",
                            "長矛",
                            "Spears",
                            "Spears"
                        )),
                        Pair("staves", TMLocalizesString(
                            "法杖",
                            "法杖",
                            "Staves",
                            "Staves"
                        )),
                        Pair("swords", TMLocalizesString(
                            "剑",
                            "劍",
                            "Swords",
                            "Swords"
                        )),
                        Pair("throwing_weapons", TMLocalizesString(
                            "投掷武器",
                            "投擲武器",
                            "Throwings",
                            "Throwings"
                        ))
                        ,
                        Pair("wands", TMLocalizesString(
                            "手杖",
                            "手杖",
                            "Wands",
                            "Wands"
                        ))
                    )
                )
            ),
              Pair(
                  D2ItemPosition.OffHand, PositionInfo(
                      setOf(D2PlayerType.Player, D2PlayerType.Pet),
                      TMLocalizesString(
                          "副手", "副手", "Off-Hand", "Off-Hand"
                      ),
                      mapOf(
                          Pair( "shields", TMLocalizesString(
                              "盾牌",
                              "盾牌",
                              "Shields",
                              "Shields"
                          )),
                          Pair( "preserved_head", TMLocalizesString(
                              "防腐之首",
                              "防腐之首",
                              "Preserved Head",
                              "Preserved Head"
                          )),
                          Pair( "axe", TMLocalizesString(
                              "斧",
                              "斧",
                              "Axe",
                              "Axe"
                          )),
                          Pair( "bows", TMLocalizesString(
                              "弓",
                              "弓",
                              "Bows",
                              "Bows"
                          )),
                          Pair( "crossbows", TMLocalizesString(
                              "弩",
                              "弩",
                              "Crossbows",
                              "Crossbows"
                          )),
                          Pair( "daggers", TMLocalizesString(
                              "匕首",
                              "匕首",
                              "Daggers",
                              "Daggers"
                          )),
                          Pair( "fists", TMLocalizesString(
                              "爪",
                              "爪",
                              "Fists",
                              "Fists"
                          )),
                          Pair( "javalins", TMLocalizesString(
                              "标枪",
                              "標槍",
                              "Javalins",
                              "Javalins"
                          )),
                          Pair( "maces", TMLocalizesString(
                              "钉头锤",
                              "釘頭錘",
                              "Maces",
                              "Maces"
                          )),
                          Pair( "polearms", TMLocalizesString(
                              "长柄",
                              "長柄",
                              "Polearms",
                              "Polearms"
                          )),
                          Pair( "scepters", TMLocalizesString(
                              "权杖",
                              "權杖",
                              "Scepters",
                              "Scepters"
                          )),
                          Pair( "spears", TMLocalizesString(
                              "长矛",
                              "長矛",
                              "Spears",
                              "Spears"
                          )),
                          Pair( "staves", TMLocalizesString(
                              "法杖",
                              "法杖",
                              "Staves",
                              "Staves"
                          )),
                          Pair( "swords", TMLocalizesString(
                              "剑",
                              "劍",
                              "Swords",
                              "Swords"
                          )),
                          Pair( "throwing_weapons", TMLocalizesString(
                              "投掷武器",
                              "投擲武器",
                              "Throwings",
                              "Throwings"
                          ))
                          ,
                          Pair( "wands", TMLocalizesString(
                              "手杖",
                              "手杖",
                              "Wands",
                              "Wands"
                          ))
                      )
                  )
              ),

              Pair(
                  D2ItemPosition.Head, PositionInfo(
                      setOf(D2PlayerType.Player, D2PlayerType.Pet),
                      TMLocalizesString(
                          "头", "頭", "Head", "Head"
                      ),
                      mapOf(
                          Pair("helms", TMLocalizesString(
                              "头盔", "頭盔", "Helms", "Helms"
                          )),
                          Pair("circlets", TMLocalizesString(
                              "头环", "頭環", "Circlets", "Circlets"
                          )),
                      )
                  )
              ),

              Pair(
                  D2ItemPosition.Torsor, PositionInfo(
                      setOf(D2PlayerType.Player, D2PlayerType.Pet),
                      TMLocalizesString(
                          "衣服", "衣服", "Torsor", "Torsor"
                      ),
                      mapOf(
                          Pair("armor_sub", TMLocalizesString(
                              "衣服", "衣服", "Armor", "Armor"
                          ))
                      )
                  )
              ),

              Pair(
                  D2ItemPosition.Hands, PositionInfo(
                      setOf(D2PlayerType.Player),
                      TMLocalizesString(
                          "手套", "手套", "Hands", "Hands"
                      ),
                      mapOf(
                          Pair("gloves", TMLocalizesString(
                              "手套", "手套", "Gloves", "Gloves"
                          ))
                      )
                  )
              ),

              Pair(
                  D2ItemPosition.Waist, PositionInfo(
                      setOf(D2PlayerType.Player),
                      TMLocalizesString(
                          "腰带", "腰帶", "Waist", "Waist"
                      ),
                      mapOf(
                          Pair("belts", TMLocalizesString(
                              "腰带", "腰帶", "Belts", "Belts"
                          ))
                      )
                  )
              ),

              Pair(
                  D2ItemPosition.Feet, PositionInfo(
                      setOf(D2PlayerType.Player),
                      TMLocalizesString(
                          "鞋子", "鞋子", "Feet", "Feet"
                      ),
                      mapOf(
                          Pair("boots", TMLocalizesString(
                              "鞋子", "鞋子", "Boots", "Boots"
                          ))
                      )
                  )
              ),

              Pair(
                  D2ItemPosition.Neck, PositionInfo(
                      setOf(D2PlayerType.Player),
                      TMLocalizesString(
                          "项链", "項鍊", "Neck", "Neck"
                      ),
                      mapOf(
                          Pair("amulets", TMLocalizesString(
                              "项链", "項鍊", "Amulets", "Amulets"
                          ))
                      )
                  )
              ),

              Pair(
                  D2ItemPosition.LFinger, PositionInfo(
                      setOf(D2PlayerType.Player),
                      TMLocalizesString(
                          "戒指1", "戒指1", "Left Finger", "Left Finger"
                      ),
                      mapOf(
                          Pair("rings", TMLocalizesString(
                              "戒指", "戒指", "Rings", "Rings"
                          ))
                      )
                  )
              ),

              Pair(
                  D2ItemPosition.RFinger, PositionInfo(
                      setOf(D2PlayerType.Player),
                      TMLocalizesString(
                          "戒指2", "戒指2", "Right Finger", "Right Finger"
                      ),
                      mapOf(
                          Pair("rings", TMLocalizesString(
                              "戒指", "戒指", "Rings", "Rings"
                          ))
                      )
                  )
              ),
            )
        }

        /**
         * Writes a build to local storage on a background coroutine, then notifies observers and
         * calls completion on the main thread.
         */
        fun saveBuild(id: String,
                      heroIndex: Int,
                      name: String,
                      skillEncoded: String,
                      playerEncoded: String,
                      petEncoded: String,
                      completion: (()->Unit)?
        ) {
            // GlobalScope is not tied to any lifecycle, so the write continues even if the caller
            // goes away; the work runs on a Default-dispatcher thread, not the caller's.
            GlobalScope.launch {
                val entity = UserDataEntity()
                // The entity id joins mainId, a dash and the build id: id 42 gives build-42, with
                // mainId build and subId 42. getLocalBuilds later reports subId as the build id.
                entity.id = "$buildUserDataMainId-$id"
                entity.mainId = buildUserDataMainId
                entity.subId = id
                // Unlike add's payload, this JSON has no updateTime; the time is kept only in
                // entity.updateTime, in seconds.
                val jsonData = JSONObject()
                jsonData.put("id", id)
                jsonData.put("hi", heroIndex)
                jsonData.put("tl", name)
                jsonData.put("skill", skillEncoded)
                jsonData.put("player", playerEncoded)
                jsonData.put("pet", petEncoded)

                entity.dataStr = jsonData.toString()
                entity.updateTime = System.currentTimeMillis() / 1000
                entity.save()

                // Queued only after save() returns. The observable is posted before completion
                // runs, and both run on the main thread.
                TMUtils.runBlockInMainThread {
                    buildDataChangedObservable.post()
                    if (completion != null) {
                        completion()
                    }
                }
            }
        }

        /**
         * Reads every local build row and converts it to D2BuildData. With callBackInMain true,
         * the list is delivered on the main thread; with false, it is delivered on whatever thread
         * getLocalUserDataList calls back on.
         */
        fun getLocalBuilds(callBackInMain: Boolean = true,
                           complete: ((ret: ArrayList<D2BuildData>) -> Unit)) {
            D2ToolsDataUtils.getLocalUserDataList(
                D2ToolsDataUtils.buildUserDataMainId, false
            ) {
                val ret = ArrayList<D2BuildData>()
                for (e in it) {
                    // Rows missing subId or dataStr are skipped without notice, so the list can be
                    // shorter than the number of stored rows.
                    val subId = e.subId ?: continue
                    val dataStr = e.dataStr ?: continue
                    // A malformed dataStr makes JSONObject throw JSONException, which stops the
                    // loop for all remaining rows. Missing keys instead yield 0 for hi and an
                    // empty string for the others.
                    val jsonData = JSONObject(dataStr)
                    val hi = jsonData.optInt("hi")
                    val tl = jsonData.optString("tl")
                    val skill = jsonData.optString("skill")
                    val player = jsonData.optString("player")
                    val pet = jsonData.optString("pet")
                    // A row without updateTime reports the second at which this read happens.
                    val ut = e.updateTime ?: (System.currentTimeMillis() / 1000)

                    ret.add(D2BuildData(
                        subId, hi, tl, skill, player, pet, ut
                    ))
                }
                if (callBackInMain) {
                    TMUtils.runBlockInMainThread {
                        complete(ret)
                    }
                } else {
                    complete(ret)
                }
            }
        }

        /**
         * Deletes one local build by its subId on a background coroutine, then posts
         * buildDataChangedObservable on the main thread in both branches.
         */
        fun deleteLocalBuild(id: String,
                             callBackInMain: Boolean = true,
                             complete:(()-> Unit)?) {
            GlobalScope.launch {
                D2ToolsDataUtils.deleteUserDataEntitySync(
                    D2ToolsDataUtils.buildUserDataMainId, id
                )
                // With true, the post and complete run together on the main thread, observers
                // first.
                if (callBackInMain) {
                    TMUtils.runBlockInMainThread {
                        buildDataChangedObservable.post()
                        if (complete != null)  {
                            complete()
                        }
                    }
                } else {
                    // With callBackInMain false, complete runs right away on the coroutine's
                    // thread and can finish before this queued post is delivered.
                    TMUtils.runBlockInMainThread {
                        buildDataChangedObservable.post()
                    }
                    if (complete != null)  {
                        complete()
                    }
                }
            }
        }

        /**
         * Main id of the local build rows that saveBuild writes, and the prefix of their entity
         * ids.
         */
        val buildUserDataMainId = "build"
        /**
         * Posted on the main thread after each saveBuild and deleteLocalBuild; the synchronized
         * lazy creates one instance even under concurrent first access.
         */
        val buildDataChangedObservable by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TMBaseObservable()
        }
        /**
         * A separate instance from buildDataChangedObservable, so posting one does not reach
         * observers of the other.
         */
        val myReleaseBuildDataChangedObservable by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            TMBaseObservable()
        }

        /**
         * Parses a cloud save string in the format add writes. Missing keys give 0 or empty
         * strings, and malformed text makes JSONObject throw JSONException.
         */
        fun remoteSaveJsonStrToBuildData(jsonStr:String): D2BuildData {
            val jsonObject = JSONObject(jsonStr)
            val id = jsonObject.optString("id")
            val hi = jsonObject.optInt("hi")
            val tl = jsonObject.optString("tl")
            val skill = jsonObject.optString("skill")
            val player = jsonObject.optString("player")
            val pet = jsonObject.optString("pet")
            // updateTime is always 0 here, because the stored updateTime string is not read.
            return D2BuildData(
                id, hi, tl, skill, player, pet, 0
            )
        }
    }
}
