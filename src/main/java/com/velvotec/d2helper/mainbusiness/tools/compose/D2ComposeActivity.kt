/*
 * Shows reference entries (each with name, func and tip fields) in a WebView. The screen loads a
 * bundled HTML page, then injects one of two JavaScript data sets, chosen by the intent's "type"
 * extra. The injected script mounts a Vue instance on the page and reports its category names back
 * through a JavaScript bridge named d2. The bridge hands that JSON string to the activity's
 * setTypes on a coroutine. Filtering runs the other way: showFilterMenu installs a toolbar button
 * whose picker writes data.selectIndex into the page. Order matters here: the client and bridge
 * are registered before loadUrl, and the data script runs only after the page has finished
 * loading.
 */
package com.velvotec.d2helper.mainbusiness.tools.compose

import android.graphics.Color
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.d2helper.tm_toColor
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Reads the "type" extra twice, once in mainData and once in onCreate for the title, and both
 * compare it with "compose", so the title and the injected data set always agree. Any other value,
 * or no extra at all, gives the craft title and the second data set.
 */
class D2ComposeActivity : TMBaseActivity() {

    // Script run in the page once it has loaded; the "type" extra picks the data set.
    private val mainData: String by lazy {
        // The match is exact: a missing extra yields null, which fails the test and falls to the
        // second script, as does any other text. Both scripts end the same way. Each builds a
        // global data object whose selectIndex starts at -1, mounts a Vue instance on #app with
        // it, then walks composeData in order and passes each type name to d2.setTypes as a JSON
        // array string. The first set yields 8 names and the second yields 9. Since each script
        // calls new Vue and d2, it works only once the page has defined Vue and the bridge is
        // attached.
        if ( intent.getStringExtra("type") == "compose" ) {
            """
let data = {
    selectIndex: -1,
    composeData: [{
        "type": "打孔",
        "data": [{
            "name": "武器打孔",
            "func": "拉尔(拉爾)8# + 安姆(安姆)11# + 1 完美紫宝石 + 普通级武器",
            "tip": "<p>必须是普通级别并且无凹槽</p>"
        },
        {
            "name": "盔甲打孔",
            "func": "塔尔(塔爾)7# + 图尔(書爾)10# + 1 完美黄宝石 + 普通级盔甲",
            "tip": "<p>必须是普通级别并且无凹槽</p>"
        },
        {
            "name": "头盔打孔",
            "func": "拉尔(拉爾)8# + 图尔(書爾)10# + 1 完美蓝宝石 + 普通级头盔",
            "tip": "<p>必须是普通级别并且无凹槽</p>"
        },
        {
            "name": "盾牌打孔",
            "func": "塔尔(塔爾)7# + 安姆(安姆)11# + 1 完美红宝石 + 普通级盾牌",
            "tip": "<p>必须是普通级别并且无凹槽</p>"
        }
        ]
    },
    {
        "type": "装备升级",
        "data": [{
            "name": "套装武器升级：普通 > 杰出",
            "func": "拉尔(拉爾)8# + 索尔(索爾)12# + 1 完美的绿宝石 + 普通级套装武器",
            "tip": "<p>升级只针对物品基础类型，属性、插在物品上的符文，珠宝不变</p><p>仅限天梯</p>"
        },
        {
            "name": "套装武器升级：杰出 > 精华",
            "func": "拉姆(盧姆)17# + 普尔(普爾)21# + 1 完美的绿宝石 + 杰出级套装武器",
            "tip": "<p>升级只针对物品基础类型，属性、插在物品上的符文，珠宝不变</p><p>仅限天梯</p>"
        },
        {
            "name": "套装盔甲升级：普通 > 杰出",
            "func": "塔尔(塔爾)7# + 沙伊(夏)13# + 1 完美的钻石 + 普通级套装盔甲",
            "tip": "<p>升级只针对物品基础类型，属性、插在物品上的符文，珠宝不变</p><p>仅限天梯</p>"
        },
        {
            "name": "套装盔甲升级：杰出 > 精华",
            "func": "柯(科)18# + 雷姆(藍姆)20# + 1 完美的钻石 + 杰出级套装盔甲",
            "tip": "<p>升级只针对物品基础类型，属性、插在物品上的符文，珠宝不变</p><p>仅限天梯</p>"
        },{
            "name": "暗金武器升级：普通 > 扩展",
            "func": "拉尔(拉爾)8# + 索尔(索爾)12# + 1 完美的绿宝石 + 普通级暗金武器",
            "tip": "<p>升级只针对物品基础类型，属性、插在物品上的符文，珠宝不变</p><p>可用于无形</p>"
        },
        {
            "name": "暗金武器升级：扩展 > 精华",
            "func": "拉姆(盧姆)17# + 普尔(普爾)21# + 1 完美的绿宝石 + 扩展级暗金武器",
            "tip": "<p>升级只针对物品基础类型，属性、插在物品上的符文，珠宝不变</p><p>可用于无形</p>"
        },
        {
            "name": "暗金盔甲升级：普通 > 扩展",
            "func": "塔尔(塔爾)7# + 沙伊(夏)13# + 1 完美的钻石 + 普通级暗金盔甲",
            "tip": "<p>升级只针对物品基础类型，属性、插在物品上的符文，珠宝不变</p><p>可用于无形</p>"
        },
        {
            "name": "暗金盔甲升级：扩展 > 精华",
            "func": "柯(科)18# + 雷姆(藍姆)20# + 1 完美的钻石 + 扩展级暗金盔甲",
            "tip": "<p>升级只针对物品基础类型，属性、插在物品上的符文，珠宝不变</p><p>可用于无形</p>"
        },
        {
            "name": "亮金武器升级：普通 > 扩展",
            "func": "奥特(歐特)9# + 安姆(安姆)11# + 1 完美蓝宝石 + 普通级亮金武器",
            "tip": "<p>升级只针对物品基础类型，属性、插在物品上的符文，珠宝不变</p><p>可用于无形</p>"
        },
        {
            "name": "亮金盔甲升级：普通 > 扩展",
            "func": "拉尔(拉爾)8# + 图尔(書爾)10# + 1 完美紫宝石 + 普通级亮金盔甲",
            "tip": "<p>升级只针对物品基础类型，属性、插在物品上的符文，珠宝不变</p><p>可用于无形</p>"
        },
        {
            "name": "亮金武器升级：扩展 > 精华",
            "func": "法尔(法爾)19# + 乌姆(烏姆)22# + 1 完美的蓝宝石 + 扩展级亮金武器",
            "tip": "<p>升级只针对物品基础类型，属性、插在物品上的符文，珠宝不变</p><p>可用于无形</p>"
        },
        {
            "name": "亮金盔甲升级：扩展 > 精华",
            "func": "柯(科)18# + 普尔(普爾)21# + 1 完美的紫宝石 + 扩展级亮金盔甲",
            "tip": "<p>升级只针对物品基础类型，属性、插在物品上的符文，珠宝不变</p><p>可用于无形</p>"
        }
        ]
    },
    {
        "type": "耐久修复",
        "data": [{
            "name": "武器修理",
            "func": "奥特(歐特)9# + 武器",
            "tip": "<p>无形无法被修理</p>"
        },
        {
            "name": "盔甲修理",
            "func": "拉尔(拉爾)8# + 盔甲",
            "tip": "<p>无形无法被修理</p>"
        },
        {
            "name": "武器修理并充能",
            "func": "奥特(歐特)9# + 1 碎裂的宝石 (任何种类) + 武器",
            "tip": "<p>无形无法被修理</p>"
        },
        {
            "name": "盔甲修理并充能",
            "func": "拉尔(拉爾)8# + 1 裂开的宝石 (任何种类) + 盔甲",
            "tip": "<p>无形无法被修理</p>"
        }
        ]
    },
    {
        "type": "镶嵌去除",
        "data": [{
            "name": "移除凹槽中物品",
            "func": "海尔(海爾)15# + 城镇传送卷轴 + 有镶嵌的装备",
            "tip": "<p>警告: 会摧毁已经镶嵌的材料</p>"
        }]
    },
    {
        "type": "符文升级",
        "data": [{
            "name": "符文 1-9# 升级",
            "func": "3 个相同符文 (符文 1-9#)",
            "tip": "<p>只用于1-9号符文</p>"
        },
        {
            "name": "符文 10-33# 升级",
            "func": "重制版可使用，旧版需要单机角色或天梯角色",
            "tip": "<p>3 图尔(書爾)10# + 1 碎裂的黄宝石 = 安姆(安姆)11#</p><p>3 安姆(安姆)11# + 1 碎裂的紫宝石 = 索尔(索爾)12#</p><p>3 索尔(索爾)12# + 1 碎裂的蓝宝石 = 沙伊(夏)13#</p><p>3 沙伊(夏)13# + 1 碎裂的红宝石 = 多尔(多爾)14#</p><p>3 多尔(多爾)14# + 1 碎裂的绿宝石 = 海尔(海爾)15#</p><p>3 海尔(海爾)15# + 1 碎裂的钻石 = 艾欧(埃歐)16#</p><p>3 艾欧(埃歐)16# + 1 裂开的黄宝石 = 拉姆(盧姆)17#</p><p>3 拉姆(盧姆)17# + 1 裂开的紫宝石 = 柯(科)18#</p><p>3 柯(科)18# + 1 裂开的蓝宝石 = 法尔(法爾)19#</p><p>3 法尔(法爾)19# + 1 裂开的红宝石 = 雷姆(藍姆)20#</p><p>3 雷姆(藍姆)20# + 1 裂开的绿宝石 = 普尔(普爾)21#</p><p>2 普尔(普爾)21# + 1 裂开的钻石 = 乌姆(烏姆)22#</p><p>2 乌姆(烏姆)22# + 1 黄宝石 = 马尔(馬爾)23#</p><p>2 马尔(馬爾)23# + 1 紫宝石 = 伊斯特(伊司特)24#</p><p>2 伊斯特(伊司特)24# + 1 蓝宝石 = 古尔(古爾)25#</p><p>2 古尔(古爾)25# + 1 红宝石 = 维克斯(伐克斯)26#</p><p>2 维克斯(伐克斯)26# + 1 绿宝石 = 奥姆(歐姆)27#</p><p>2 奥姆(歐姆)27# + 1 钻石 = 罗(羅)28#</p><p>2 罗(羅)28# + 1 无瑕疵的黄宝石 = 苏(瑟)29#</p><p>2 苏(瑟)29# + 1 无瑕疵的紫宝石 = 博尔(貝)30#</p><p>2 博尔(貝)30# + 1 无瑕疵的蓝宝石 = 扎哈(喬)31#</p><p>2 扎哈(喬)31# + 1 无瑕疵的红宝石 = 昌姆(查姆)32#</p><p>2 昌姆(查姆)32# + 1 无瑕疵的绿宝石 = 佐德(薩德)33#</p><p></p>"
        }
        ]
    },
    {
        "type": "装备合成",
        "data": [{
            "name": "合成 1 随机新的同类型亮金物品",
            "func": "6 完美的骷髅 + 1 亮金物品",
            "tip": "<p>物品类型不变，无法作用在占用空间大于 3x2 的物品上</p>"
        },
        {
            "name": "合成 1 同类型更高品质的亮金物品",
            "func": "1 完美的骷髅 + 1 亮金物品 + 乔丹之石",
            "tip": ""
        },
        {
            "name": "合成 1 相同类型新的魔法物品",
            "func": "3 完美的宝石 (任何类型) + 1 魔法物品",
            "tip": "<p>亮金物品无法转化为新的亮金物品，一般此公式多用来转换护身符和珠宝</p><p></p>"
        },
        {
            "name": "合成 1 随机魔法项链",
            "func": "3 魔法戒指",
            "tip": "<p>无法通过这个公式获得一个 +2 所有技能的项链</p>"
        },
        {
            "name": "合成 1 随机魔法戒指",
            "func": "3 魔法项链",
            "tip": ""
        },
        {
            "name": "所有抗性项链",
            "func": "6 完美的宝石 (1 每种类型) + 1 项链 (魔法)",
            "tip": "<p>使用这个公式可以获得所有抗性的项链，这个项链始终拥有 Prismatic 前缀 (所有抗性 +16-20) 并且有可能获得不错的后缀.</p>"
        },
        {
            "name": "1 抗毒戒指",
            "func": "1 魔法戒指 + 1 完美的绿宝石 + 1 解毒药剂",
            "tip": "<p>使用这个公式可以获得抗毒素戒指，抗毒素戒指可以随机获得毒素抗性 (21-30%)，也许会获得额外的后缀</p>"
        },
        {
            "name": "1 抗火戒指",
            "func": "1 魔法戒指 + 1 完美的红宝石 + 1 爆裂药剂",
            "tip": "<p>使用这个公式可以获得抗火焰戒指，抗火焰戒指可以随机获得火焰抗性 (21-30%)，也许会获得额外的后缀</p>"
        },
        {
            "name": "1 抗电戒指",
            "func": "1 魔法戒指 + 1 完美的黄宝石 + 1 回复活力药剂",
            "tip": "<p>使用这个公式可以获得抗闪电戒指，抗闪电戒指可以随机获得闪电抗性 (21-30%)，也许会获得额外的后缀</p>"
        },
        {
            "name": "1 抗冰戒指",
            "func": "1 魔法戒指 + 1 完美的蓝宝石 + 1 溶解药剂",
            "tip": "<p>使用这个公式可以获得抗冰冻戒指，抗冰冻戒指可以随机获得冰冻抗性 (21-30%)，也许会获得额外的后缀</p>"
        }
        ]
    },
    {
        "type": "奶牛红门",
        "data": [{
            "name": "秘密母牛关卡",
            "func": "维特之脚 + 城镇传送之书",
            "tip": "<p>必须在第一场景的营地，必须已经杀掉过当前难度下的巴尔</p>"
        }]
    },
    {
        "type": "其他",
        "data": [{
            "name": "给该亮金物品增加 1 凹槽",
            "func": "3 完美的骷髅 + 1 亮金物品 + 乔丹之石",
            "tip": "<p>亮金物品只能有一个凹槽，你只能应用在没有凹槽的亮金物品上</p>"
        },
        {
            "name": "吸血属性的魔法剑",
            "func": "4 治疗药剂 (任何类型) + 红宝石 (任何类型) + 魔法剑",
            "tip": "<p>你可以通过这个公式获得一把吸血剑. ilvl = 30. 合成的剑始终为 \"巫妖的\" 后缀 (4-5% 击中偷取生命) 并且有可能得到好的前缀. 剑的类型不会改变. 例如, 放入双手剑后仍然得到的是有了吸血属性的双手剑.</p>"
        },
        {
            "name": "尖刺的魔法盾牌",
            "func": "1 魔法盾牌 (任何类型) + 1 狼牙棒 (任何质量) + 2 骷髅 (任何质量)",
            "tip": "<p>ilvl=30. 盾牌始终拥有 \"尖刺\" 的后缀 (攻击者受到伤害 4-6) 并且有机会得到一个前缀. 这个盾牌的类型是固定的,</p><p></p>"
        },
        {
            "name": "野蛮的长柄武器",
            "func": "1 钻石 (任何品质) + 1 法杖 (任何类型及品质) + 1 波形刀 (任何品质) + 1 腰带 (任何类型及品质)",
            "tip": "<p>ivl = 50. 长柄武器始终拥有 \"野蛮\" 这个前缀 (增加 66-80% 破坏力) 并且有机会获得额外的后缀.</p><p></p>"
        },
        {
            "name": "有凹槽的魔法武器 (相同类型)",
            "func": "3 标准宝石 (普通) + 1 有凹槽的武器 (任何类型)",
            "tip": "<p>使用这个公式可以的到一个有随机数量凹槽的魔法武器. 可以允许你得到之前武器所没有的魔法效果. 当创造出新的武器后, 最初武器的属性将被删除(被变更). Ilvl=30. 凹槽数 1-2.</p><p></p>"
        },
        {
            "name": "有凹槽的魔法武器",
            "func": "3 碎裂的宝石 + 1 魔法武器",
            "tip": "<p>在魔法武器上加入凹槽. 原有的魔法属性将变为全新属性. 如果使用的是标枪这类无法有凹槽的物品,那么只会更新属性而不会加入凹槽. ilvl=25 魔法武器会有 1-2 凹槽.</p>"
        },
        {
            "name": "有凹槽的魔法武器",
            "func": "3 无瑕疵的宝石 + 1 魔法武器",
            "tip": "<p>在魔法武器上加入凹槽. 原有的魔法属性将变为全新属性. 如果使用的是标枪这类无法有凹槽的物品,那么只会更新属性而不会加入凹槽. ilvl=30 魔法武器会有 1-2 凹槽.</p>"
        },
        {
            "name": "同样类型普通品质的武器",
            "func": "艾尔德(艾德)2# + 1 碎裂的宝石 + 劣质的武器",
            "tip": "<p>ilvl = 1. ilvl 始终被设定为 1.</p>"
        },
        {
            "name": "同样类型普通品质的盔甲",
            "func": "艾尔(艾爾)1# + 1 碎裂的宝石 + 劣质的盔甲",
            "tip": ""
        },
        {
            "name": "1 回复活力药剂",
            "func": "3 治疗药剂 + 3 法力药剂 + 1 碎裂的宝石",
            "tip": "<p>使用这个公式可以制造回复生命/法力的药剂.任何级别的治疗/法力药剂都可以使用.你也可以使用碎裂的骷髅代替宝石.</p>"
        },
        {
            "name": "1 全面回复活力药剂",
            "func": "3 治疗药剂 + 3 法力药剂 + 1 宝石 (第三级)",
            "tip": "<p>使用这个公式可以制造完全回复生命/法力的药剂.任何级别的治疗/法力药剂都可以使用.你也可以使用骷髅代替宝石.</p>"
        },
        {
            "name": "1 全面回复活力药剂",
            "func": "3 回复活力药剂",
            "tip": ""
        },
        {
            "name": "1 高一级同类型宝石",
            "func": "3 同类型宝石 (完美的 级别之下)",
            "tip": "<p>使用这个公式可以将那些没用的低级宝石升级后发挥更大作用.</p>"
        },
        {
            "name": "1 箭矢",
            "func": "2 十字弓弹",
            "tip": "<p>生成的数量随机.</p>"
        },
        {
            "name": "1 十字弓弹",
            "func": "2 箭矢",
            "tip": "<p>生成的数量随机.</p>"
        },
        {
            "name": "1 标枪",
            "func": "1 长矛 + 1 箭矢",
            "tip": "<p>任何 角色/类型 的长矛都可以用来转换.</p>"
        },
        {
            "name": "1 飞斧",
            "func": "1 斧头 + 1 匕首",
            "tip": "<p>任何 角色/类型 的斧头都可以用来转换,生成的飞斧数量随机.</p>"
        },
        {
            "name": "1 解毒药剂",
            "func": "窒息瓦斯药剂 + 任何类型治疗药剂",
            "tip": ""
        }
        ]
    }
    ]
}

let app;

function onLoad() {

    app = new Vue({
        el: '#app',
        data: {
            data: data
        }
    });
}

onLoad();
let types = [];
for (let i = 0; i < data.composeData.length; i ++) {
    let typeData = data.composeData[i];
    types.push(typeData.type);
}
d2.setTypes(JSON.stringify(types));
        """
        } else {
            """
let data = {
    selectIndex: -1,
    composeData: [
        {
            "type": "头盔",
            "data": [
                {
                    "name": "打击系-头盔",
                    "func": "<p>高级头盔/轻钢盔/巨贝头盔</p><p>伊斯(伊司) 6#</p><p>完美的蓝宝石</p><p>任何珠宝</p>",
                    "tip": "<p>(25-50) 对飞射性防御</p><p>攻击时有 5% 几率施展等级 4 冰冻新星</p><p>攻击者受到伤害 (3-7)</p>"
                },
                {
                    "name": "血腥系-头盔",
                    "func": "<p>头盔/无颊头盔/活动头盔</p><p>拉尔(拉爾) 8#</p><p>完美的红宝石</p><p>任何珠宝</p>",
                    "tip": "<p>5-10% 致命攻击</p><p>(1-3)% 击中偷取生命</p><p>+(10-20) 生命</p>"
                },
                {
                    "name": "施法系-头盔",
                    "func": "<p>面具/死亡面具/恶魔头盖骨面具</p><p>那夫(那夫) 4#</p><p>完美的紫宝石</p><p>任何珠宝</p>",
                    "tip": "<p>(1-4)% 击中偷取法力</p><p>法力重生 (4-10)%</p><p>+(10-20) 法力</p>"
                },
                {
                    "name": "安全系-头盔",
                    "func": "<p>皇冠/巨皇冠/头冠</p><p>伊斯(伊司) 6#</p><p>完美的绿宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+(10-30)% 防御强化</p><p>抗闪电 +(5-10)%</p><p>法术伤害减少 (1-2)</p><p>伤害减少 (1-4)</p>"
                }
            ]
        },
        {
            "type": "鞋子",
            "data": [
                {
                    "name": "打击系-鞋子",
                    "func": "<p>锁链靴/织网之靴/骸骨靴</p><p>拉尔(拉爾) 8#</p><p>完美的蓝宝石</p><p>任何珠宝</p>",
                    "tip": "<p>(25-50) 对飞射性防御</p><p>攻击时有 5% 几率施展等级 4 冰冻新星</p><p>攻击者受到伤害 (3-7)</p>"
                },
                {
                    "name": "血腥系-鞋子",
                    "func": "<p>轻型金属靴/战场之靴/镜化靴</p><p>艾斯(爱斯) 5#</p><p>完美的红宝石</p><p>任何珠宝</p>",
                    "tip": "<p>生命补满 + (5-10)</p><p>(1-3)% 击中偷取生命</p><p>+(10-20) 生命</p>"
                },
                {
                    "name": "施法系-鞋子",
                    "func": "<p>皮靴/魔皮靴/飞龙皮靴</p><p>图尔(書爾) 10#</p><p>完美的紫宝石</p><p>任何珠宝</p>",
                    "tip": "<p>增加法力上限 (2-5)%</p><p>法力重生 (4-10)%</p><p>+(10-20) 法力</p>"
                },
                {
                    "name": "安全系-鞋子",
                    "func": "<p>护胫/巨战之靴/极速靴</p><p>奥特(歐特) 9#</p><p>完美的绿宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+(10-30)% 防御强化</p><p>抗火 +(5-10)%</p><p>法术伤害减少 (1-2)</p><p>伤害减少 (1-4)</p>"
                }
            ]
        },
        {
            "type": "手套",
            "data": [
                {
                    "name": "打击系-手套",
                    "func": "<p>锁链手套/重型手镯/吸血鬼手套</p><p>奥特(歐特) 9#</p><p>完美的蓝宝石</p><p>任何珠宝</p>",
                    "tip": "<p>击退</p><p>攻击时有 5% 几率施展等级 4 冰冻新星</p><p>攻击者受到伤害 (3-7)</p>"
                },
                {
                    "name": "血腥系-手套",
                    "func": "<p>重手套/鲨皮手套/吸血鬼骸骨手套</p><p>那夫(那夫) 4#</p><p>完美的红宝石</p><p>任何珠宝</p>",
                    "tip": "<p>造成压碎性打击的概率 (5-10)%</p><p>(1-3)% 击中偷取生命</p><p>+(10-20) 生命</p>"
                },
                {
                    "name": "施法系-手套",
                    "func": "<p>皮手套/魔皮手套/荆棘连指手套</p><p>奥特(歐特) 9#</p><p>完美的紫宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+(1-3) 点法力在每杀一个敌人后取得</p><p>法力重生 (4-10)%</p><p>+(10-20) 法力</p>"
                },
                {
                    "name": "安全系-手套",
                    "func": "<p>铁手套/巨战手套/食人魔铁手套</p><p>拉尔(拉爾) 8#</p><p>完美的绿宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+(10-30)% 防御强化</p><p>抗寒 +(5-10)%</p><p>法术伤害减少 (1-2)</p><p>伤害减少 (1-4)</p>"
                }
            ]
        },
        {
            "type": "腰带",
            "data": [
                {
                    "name": "打击系-腰带",
                    "func": "<p>重扣带/战场腰带/洞穴巨魔腰带</p><p>塔尔(塔爾) 7#</p><p>完美的蓝宝石</p><p>任何珠宝</p>",
                    "tip": "<p>(5-10)% 受损的生命移至法力</p><p>攻击时有 5% 几率施展等级 4 冰冻新星</p><p>攻击者受到伤害 (3-7)</p>"
                },
                {
                    "name": "血腥系-腰带",
                    "func": "<p>扣带/织网腰带/秘银腰带</p><p>塔尔(塔爾) 7#</p><p>完美的红宝石</p><p>任何珠宝</p>",
                    "tip": "<p>撕开伤口机会 (5-10)%</p><p>(1-3)% 击中偷取生命</p><p>+(10-20) 生命</p>"
                },
                {
                    "name": "施法系-腰带",
                    "func": "<p>轻扣带/魔皮腰带/吸血鬼獠牙腰带</p><p>伊斯(伊司) 6#</p><p>完美的紫宝石</p><p>任何珠宝</p>",
                    "tip": "<p>5-10% 高速施展速度</p><p>法力重生 (4-10)%</p><p>+(10-20) 法力</p>"
                },
                {
                    "name": "安全系-腰带",
                    "func": "<p>饰带/魔皮动带/蛛网腰带</p><p>塔尔(塔爾) 7#</p><p>完美的绿宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+(10-30)% 防御强化</p><p>抗毒 +(5-10)%</p><p>法术伤害减少 (1-2)</p><p>伤害减少 (1-4)</p>"
                }
            ]
        },
        {
            "type": "盾牌",
            "data": [
                {
                    "name": "打击系-盾牌",
                    "func": "<p>哥德盾牌/古代之盾/保护盾牌</p><p>艾斯(爱斯) 5#</p><p>完美的蓝宝石</p><p>任何珠宝</p>",
                    "tip": "<p>(5-10%) 增加格挡可能性</p><p>攻击时有 5% 几率施展等级 4 冰冻新星</p><p>攻击者受到伤害 (3-10)</p>"
                },
                {
                    "name": "血腥系-盾牌",
                    "func": "<p>尖刺盾牌/倒刺护盾/刀刃刺盾</p><p>伊斯(伊司) 6#</p><p>完美的红宝石</p><p>任何珠宝</p>",
                    "tip": "<p>攻击者受到伤害 (4-7)</p><p>(1-3)% 击中偷取生命</p><p>+(10-20) 生命</p>"
                },
                {
                    "name": "施法系-盾牌",
                    "func": "<p>小盾牌/圆型盾/月精灵护盾</p><p>艾斯(爱斯) 5#</p><p>完美的紫宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+(5-10)% 增加格挡可能性</p><p>法力重生 (4-10)%</p><p>+(10-20) 法力</p>"
                },
                {
                    "name": "安全系-盾牌",
                    "func": "<p>轻盾/龙盾/统治者大盾</p><p>那夫(那夫) 4#</p><p>完美的绿宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+(10-30)% 防御强化</p><p>魔法抗性 +(5-10)%</p><p>法术伤害减少 (1-2)</p><p>伤害减少 (1-4)</p>"
                }
            ]
        },
        {
            "type": "衣服",
            "data": [
                {
                    "name": "打击系-衣服",
                    "func": "<p>实战铠甲/鲨齿战甲/海妖壳甲</p><p>那夫(那夫) 4#</p><p>完美的蓝宝石</p><p>任何珠宝</p>",
                    "tip": "<p>10-20% 快速再度攻击</p><p>攻击时有 5% 几率施展等级 4 冰冻新星</p><p>攻击者受到伤害 (3-10)</p>"
                },
                {
                    "name": "血腥系-衣服",
                    "func": "<p>铠甲/圣堂武士外袍/地狱锻甲</p><p>图尔(書爾) 10#</p><p>完美的红宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+(1-3) 生命在每杀一个恶魔后取得</p><p>(1-3)% 击中偷取生命</p><p>+(10-20) 生命</p>"
                },
                {
                    "name": "施法系-衣服",
                    "func": "<p>轻型铠甲/法师铠甲/执政官铠甲</p><p>塔尔(塔爾) 7#</p><p>完美的紫宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+ (1-3) 点法力在每杀一个敌人后取得</p><p>法力重生 (4-10)%</p><p>+(10-20) 法力</p>"
                },
                {
                    "name": "安全系-衣服",
                    "func": "<p>胸甲/护胸甲/巨型鳞铠胸甲</p><p>艾斯(爱斯) 5#</p><p>完美的绿宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+(10-30)% 防御强化</p><p>冰冻时间减半</p><p>法术伤害减少 (1-2)</p><p>伤害减少 (1-4)</p>"
                }
            ]
        },
        {
            "type": "戒指",
            "data": [
                {
                    "name": "打击系-戒指",
                    "func": "<p>戒指</p><p>安姆(安姆) 11#</p><p>完美的蓝宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+(1-5) 敏捷</p><p>攻击时有 5% 几率施展等级 4 冰冻新星</p><p>攻击者受到伤害 (3-6)</p>"
                },
                {
                    "name": "血腥系-戒指",
                    "func": "<p>戒指</p><p>索尔(索爾) 12#</p><p>完美的红宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+(1-5) 力量</p><p>(1-3)% 击中偷取生命</p><p>+(10-20) 生命</p>"
                },
                {
                    "name": "施法系-戒指",
                    "func": "<p>戒指</p><p>安姆(安姆) 11#</p><p>完美的紫宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+(1-5) 精力</p><p>法力重生 (4-10)%</p><p>+(10-20) 法力</p>"
                },
                {
                    "name": "安全系-戒指",
                    "func": "<p>戒指</p><p>安姆(安姆) 11#</p><p>完美的绿宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+(1-5) 体力</p><p>法术伤害减少 (1-2)</p><p>伤害减少 (1-4)</p>"
                }
            ]
        },
        {
            "type": "项链",
            "data": [
                {
                    "name": "打击系-项链",
                    "func": "<p>项链</p><p>图尔(書爾) 10#</p><p>完美的蓝宝石</p><p>任何珠宝</p>",
                    "tip": "<p>击中使怪物逃跑概率 (3-11)%</p><p>攻击时有 5% 几率施展等级 4 冰冻新星</p><p>攻击者受到伤害 (3-10)</p>"
                },
                {
                    "name": "血腥系-项链",
                    "func": "<p>项链</p><p>安姆(安姆) 11#</p><p>完美的红宝石</p><p>任何珠宝</p>",
                    "tip": "<p>5-10% 高速跑步/行走</p><p>(1-4)% 击中偷取生命</p><p>+(10-20) 生命</p>"
                },
                {
                    "name": "施法系-项链",
                    "func": "<p>项链</p><p>拉尔(拉爾) 8#</p><p>完美的紫宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+(5-10)% 高速施展速度</p><p>法力重生 (4-10)%</p><p>+(10-20) 法力</p>"
                },
                {
                    "name": "安全系-项链",
                    "func": "<p>项链</p><p>图尔(書爾) 10#</p><p>完美的绿宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+(1-10)% 增加格挡可能性</p><p>法术伤害减少 (1-2)</p><p>伤害减少 (1-4)</p>"
                }
            ]
        },
        {
            "type": "武器",
            "data": [
                {
                    "name": "打击系-武器",
                    "func": "<p>普通/扩展/精华的 钝器</p><p>提尔(特爾) 3#</p><p>完美的蓝宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+(35-60%) 增强伤害</p><p>攻击时有 5% 几率施展等级 4 冰冻新星</p><p>攻击者受到伤害 (3-7)</p>"
                },
                {
                    "name": "血腥系-武器",
                    "func": "<p>普通/扩展/精华 斧头</p><p>奥特(歐特) 9#</p><p>完美的红宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+(35-60%) 增强伤害</p><p>(1-4)% 击中偷取生命</p><p>+(10-20) 生命</p>"
                },
                {
                    "name": "施法系-武器",
                    "func": "<p>普通/扩展/精华的 杖类*(杖类包括法杖,权杖,手杖等)</p><p>提尔(特爾) 3#</p><p>完美的紫宝石</p><p>任何珠宝</p>",
                    "tip": "<p>增加法力上限 (1-5)%</p><p>法力重生 (4-10)%</p><p>+(10-20) 法力</p>"
                },
                {
                    "name": "安全系-武器",
                    "func": "<p>普通/扩展/精华 长矛或标枪</p><p>索尔(索爾) 12#</p><p>完美的绿宝石</p><p>任何珠宝</p>",
                    "tip": "<p>+(5-10%) 防御强化</p><p>法术伤害减少 (1-2)</p><p>伤害减少 (1-4)</p>"
                }
            ]
        }
    ]
}

let app;

function onLoad() {

    app = new Vue({
        el: '#app',
        data: {
            data: data
        }
    });
}

onLoad();

let types = [];
for (let i = 0; i < data.composeData.length; i ++) {
    let typeData = data.composeData[i];
    types.push(typeData.type);
}
d2.setTypes(JSON.stringify(types));
        """
        }
    }

    /**
     * Starts as null, and only an assignment made elsewhere gives it the category names, so any
     * code that reads it has to handle null.
     */
    var typesArray: ArrayList<String>? = null

    /**
     * Sets the screen up in a fixed order. The layout comes first so the view lookups succeed. The
     * client, JavaScript setting, loading view and bridge come next, and loadUrl comes last.
     * addJavascriptInterface takes effect only for pages loaded after it, and onPageFinished must
     * already be hooked when the first load completes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to provide views with the ids webview and webViewContainer, because
        // everything below reaches them by those ids.
        setContentView(R.layout.layout_d2_webview)
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // an empty one. Both navigation colours therefore have to be valid colour strings like
        // "#RRGGBB" or the screen fails while it is being created.
        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        // Uses the same test as mainData, so "compose" gets the composeFunction title and
        // everything else gets the craft title. Both are looked up by key in the localized string
        // table at runtime.
        if (intent.getStringExtra("type") == "compose") {
            title = TMLocalizedStringManager.shared().localizedString("composeFunction")
        } else {
            title = TMLocalizedStringManager.shared().localizedString("craft")
        }
        // Installs a single back button on the left whose click finishes this activity, which
        // returns to the previous screen and discards the page together with its data.
        leftNavigationItems = (arrayOf(
            TMNavigationItem(
                icon = resources.getDrawable(R.drawable.back),
                color = Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
                clickBlock = { this.finish() }
            )
        ))
        // Both views are looked up once here and captured by the client's callback. The container
        // is where the loading view is placed, and it is the same container that is later handed
        // to HideLoadingAction.
        val webview = findViewById<WebView>(R.id.webview)
        val container = findViewById<ConstraintLayout>(R.id.webViewContainer)
        // The client wires the page lifecycle to the data injection. Every finished load re-runs
        // the data script, and every navigation request stays inside this WebView.
        webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Reading mainData here triggers its lazy initialisation, so the script text is
                // picked from the intent on the first finished load. The evaluation result passed
                // to the callback is ignored. The callback is used only to drop the loading view
                // after the script has run, so the loading cover stays until the data is in the
                // page, not merely until the HTML is done.
                view?.evaluateJavascript(mainData) {
                    // The evaluate callback is not assumed to be on the UI thread, so removing the
                    // loading view is posted to the main thread; a second onPageFinished (for
                    // example after a reload) finds no loading view and removes nothing twice.
                    TMUtils.runBlockInMainThread(HideLoadingAction(this@D2ComposeActivity, container))
                }
            }

            // Called for navigations the page starts itself, such as a link tap inside the loaded
            // HTML.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning false tells the WebView to load every such URL itself, so links in the
                // page open inside this screen rather than being handed to another app.
                return false
            }
        }
        // JavaScript is needed both for evaluateJavascript to run mainData and for the page's own
        // scripts such as Vue. With it off, the list would stay empty and setTypes would never be
        // called back.
        webview.settings.javaScriptEnabled = true
        // Leaves images fetched over the network allowed. With this flag set to true, only images
        // from non-network sources such as the bundled assets would be displayed.
        webview.settings.blockNetworkImage = false
        // Covers the container with a loading view before the page starts loading. It stays until
        // the evaluate callback in onPageFinished removes it.
        showLoadingView(
            true,
            resources.getDrawable(R.drawable.loading_background),
            container
        )
        // Exposes this object to page scripts as the global d2, matching the d2.setTypes call at
        // the end of both scripts. Only methods marked @JavascriptInterface are reachable from the
        // page. Because the bridge carries plain strings, the category list arrives as JSON text,
        // for example an array of 9 names for the craft set.
        webview.addJavascriptInterface(object {
            @JavascriptInterface
            fun setTypes(arrayStr: String){
                // setTypes is called by the page on a WebView background thread, so the work is
                // handed off to a coroutine rather than run on the binder thread; setTypes is
                // expected to build the type list and bring the filter menu up on the main thread.
                GlobalScope.launch {
                    // The label is required here. An unqualified setTypes would resolve to this
                    // anonymous object's own method and call itself without end.
                    // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, so the
                    // activity method executes on a worker thread. That job is not cancelled if
                    // the activity finishes first.
                    this@D2ComposeActivity.setTypes(arrayStr)
                }
            }
        }, "d2")
        // Loads index.html from the APK's assets folder. The script injected afterwards relies on
        // this page providing the #app element and the Vue global, and the end of this load is
        // what triggers onPageFinished.
        webview.loadUrl("file:///android_asset/compose/index.html")
    }

    /**
     * Replaces whatever right-hand navigation items exist with one filter button. Calling it again
     * swaps in a new button bound to the new array, and each tap builds a fresh picker from the
     * array captured at that call.
     */
    fun showFilterMenu(array: ArrayList<String>) {
        // Kept as the Context passed to OptionsPickerBuilder inside the click lambda.
        val activity = this
        // The picker reports the chosen row as option1, counting from 0, and the code subtracts
        // one. Row 0 sets selectIndex to -1, the value the script starts with, and row 3 sets it
        // to 2. The assignment runs in the page's global scope, where it reaches the data object
        // declared by mainData. Vue 2 made that object reactive when it was passed in, so the
        // change goes through Vue's setter. The WebView is looked up at tap time, and the
        // evaluation result is discarded by passing a null callback.
        this.rightNavigationItems = (arrayOf(TMNavigationItem(
            icon = resources.getDrawable(R.drawable.filter),
            color = Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
            clickBlock = {
                val  pvERank = OptionsPickerBuilder(activity) { option1, _, _, _->
                    findViewById<WebView>(R.id.webview).evaluateJavascript(
                        "data.selectIndex=" +
                            (option1 - 1).toString(),
                        null)
                }
                    .setSubmitColor(DXUIParameterHelper.shared.normalRedColor.tm_toColor())
                    .setCancelColor(DXUIParameterHelper.shared.backgroundColorNormal.tm_toColor())
                    .build()
                pvERank.setPicker(array)
                pvERank.show()
            }
        )))
    }
}
