/*
 * Shows a gear lookup screen that loads a bundled HTML page into a WebView and, once the page
 * finishes loading, injects a script holding three lookup tables and a small Vue app. onCreate
 * styles the navigation bar, adds a back item, shows a loading view and then loads the page. The
 * WebViewClient's onPageFinished evaluates the lazily built mainData script and hides the loading
 * view when evaluation reports back. The loading view and the script therefore share
 * webViewContainer and depend on the client being set before loadUrl runs.
 */
package com.velvotec.d2helper.mainbusiness.tools.gear

import android.graphics.Color
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.constraintlayout.widget.ConstraintLayout

import com.velvotec.d2helper.DXUIParameterHelper
import com.velvotec.d2helper.R
import com.velvotec.tmuikit.activity.TMBaseActivity
import com.velvotec.tmutils.TMLocalizedStringManager
import com.velvotec.tmutils.TMUtils

/**
 * Reuses the layout_d2_webview layout, which must provide the webview and webViewContainer ids
 * looked up below.
 */
class D2GearActivity : TMBaseActivity() {

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before the findViewById calls further down, or they find no
        // views.
        setContentView(R.layout.layout_d2_webview)

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // an empty value, so these helper colours must be valid colour strings like "#RRGGBB" or
        // onCreate fails.
        setNavigationBarBackGroundColor(Color.parseColor(DXUIParameterHelper.shared.homePageBarColor))
        setNavigationBarTextColor(Color.parseColor(DXUIParameterHelper.shared.navigationTextColor))
        title = TMLocalizedStringManager.shared().localizedString("gear")

        // Supplies a single left item built from the back drawable and the navigation item colour;
        // its lambda closes the screen.
        leftNavigationItems = (
            arrayOf(
                TMNavigationItem(
                    resources.getDrawable(
                        R.drawable.back
                    ),
                    Color.parseColor(DXUIParameterHelper.shared.navigationItemColor),
                    {
                        finish()
                    }
                ))
        )

        val webView: WebView = findViewById(R.id.webview)

        val webViewContainer: ConstraintLayout = findViewById(R.id.webViewContainer)

        // The client is assigned before loadUrl, so onPageFinished is in place for the first page
        // load.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returning false lets the WebView follow links and redirects itself instead of
                // handing them to another app. Any in-page navigation therefore also ends in
                // onPageFinished and injects the script again.
                return false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs the same cached script after every finished load. The loading view is
                // hidden only in this result callback, so it stays up until evaluation reports
                // back, whatever the script's result.
                view?.evaluateJavascript(mainData) {
                    TMUtils.runBlockInMainThread {
                        showLoadingView(false, null, webViewContainer)
                    }
                }
            }

        }



        // 设置可以启用JavaScript脚本
        webView.settings.javaScriptEnabled = true
        // JavaScript must be enabled before loadUrl, or evaluateJavascript and the page's own
        // script have no effect.
        webView.settings.blockNetworkImage = false

        // Shown before the load starts and hidden only in onPageFinished, so the user sees the
        // loading background until the script has run.
        showLoadingView(true, resources.getDrawable(R.drawable.loading_background), webViewContainer)

        // Loads the page from the app's assets under gear/index.html. The script below expects
        // that page to contain an element with id app.
        webView.loadUrl("file:///android_asset/gear/index.html")
    }

    /**
     * The script is built once, on first use in onPageFinished, and trimIndent removes the shared
     * leading indentation. selectedHeader indexes headers, tips, multiArray and gears together, so
     * all four must keep three entries in the same order: fcr, fhr, fbr. Each multiArray list
     * starts with one extra name, then the names the matching gears entry uses, in the same order.
     * Each gears row maps a frame count to the stat value needed to reach it. For example, the
     * seventh fcr row maps "9" to "63": 63 gives 9 frames, which is 9 × 0.04 s = 0.36 s, while 62
     * stays at 10 frames. onActionClick reads the number after the first "-" in the clicked
     * element's id, so an id such as "h-2" selects index 2 and resets selectedIndexes to [0].
     * onLoad creates the Vue instance on #app with data as its state.
     */
    private val mainData: String by lazy {
        """
    let data = {
    selectedHeader: 0,
    headers: ["快速施法", "打击恢复", "快速格挡"],
    tips: [
        "<p>此表用来查询角色当前的FCR（快速施法速度，在属性面板查看）对应的施法时间，用帧数来衡量，帧数越低表示施法越快。</p><p>游戏中，25帧=1秒，也就是说，1帧=1/25秒=0.04秒，<span style='color: #AE4336;'>例如冰法MF一般要求FCR达到63即可，对应表中的帧数为9，也就是说施法一次需要9 * 0.04秒 = 0.36秒，一秒钟可以施法1 / 0.36 = 2.77次。<span></p><p>注意：未达到下一帧时，按当前帧计算。</p>",
        "<p>此表用来查询角色当前的FHR（快速打击恢复，在属性面板查看）对应的打击恢复时间，即被怪物击中后需要多久才可以恢复自由活动，用帧数来衡量，帧数越低表示恢复的越快。</p><p>游戏中，25帧=1秒，也就是说，1帧=1/25秒=0.04秒，<span style='color: #AE4336;'>例如法师FHR达到42时，对应表中的帧数为9，也就是说恢复需要9 * 0.04秒 = 0.36秒。</span></p><p>注意：未达到下一帧时，按当前帧计算。</p><p>单手挥击武器包括：单手斧、棍棒、单手锤、法球、权杖、单手剑、单手拿的双手剑、投掷、法杖（单手）。</p>",
        "<p>此表用来查询角色当前的FBR（快速格挡速度，在属性面板查看）对应的各格挡恢复时间，即做出格挡动作的僵直时间，用帧数来衡量，帧数越低表示格挡动作越快。</p><p>游戏中，25帧=1秒，也就是说，1帧=1/25秒=0.04秒，<span style='color: #AE4336;'>例如法师FBR达到7时，对应表中的帧数为8，也就是说格挡一次需要8 * 0.04秒 = 0.32秒。</span></p><p>注意：未达到下一帧时，按当前帧计算。</p><p>单手挥击武器包括：单手斧、棍棒、单手锤、法球、权杖、单手剑、单手拿的双手剑、投掷、法杖（单手）。</p>"
        ],
    multiArray: [
        [["全部","亚马逊","刺客","死灵法师（人形）","死灵法师（吸血鬼）","野蛮人","圣骑士","法师","法师（闪电&连锁闪电）","德鲁伊（人形）","德鲁伊（狼）","德鲁伊（熊）","A3雇佣兵"]],
        [["全部","亚马逊","刺客","死灵法师（人形）","死灵法师（吸血鬼）","野蛮人","圣骑士（长矛&双手法杖）","圣骑士（其他武器）","法师","德鲁伊（人形单手挥击武器）","德鲁伊（人形其他武器）","德鲁伊（狼）","德鲁伊（熊）","A1雇佣兵","A2雇佣兵","A3雇佣兵","A5雇佣兵"]],
        [["全部","亚马逊（单手挥击武器）","亚马逊（其他武器）","刺客","死灵法师","野蛮人","圣骑士","圣骑士（圣盾）","法师","德鲁伊（人形）","德鲁伊（狼）","德鲁伊（熊）"]]
    ],
    gears: [{
        "id": "fcr",
        "name": "快速施法速度 FCR (Fast Cast Rate)",
        "frames": ["23","22","21","20","19","18","17","16","15","14","13","12","11","10","9","8","7"],
        "data": [{
            "name": "亚马逊", 
            "data": {"19": "0", "18": "7", "17": "14", "16": "22", "15": "32", "14": "48", "13": "68", "12": "99", "11": "152" }
        }, {
            "name": "刺客", 
            "data": {"16": "0", "15": "8", "14": "16", "13": "27", "12": "42", "11": "65", "10": "102", "9": "174"} 
        }, {
            "name": "死灵法师（人形）", 
            "data": {"15": "0", "14": "9", "13": "18", "12": "30", "11": "48", "10": "75", "9": "125"} 
        }, {
            "name": "死灵法师（吸血鬼）", 
            "data": {"23": "0", "22": "6", "21": "11", "20": "18", "19": "24", "18": "35", "17": "48", "16": "65", "15": "86", "14": "120", "13": "180"} 
        }, {
            "name": "野蛮人", 
            "data": {"13": "0", "12": "9", "11": "20", "10": "37", "9": "63", "8": "105", "7": "200"} 
        }, {
            "name": "圣骑士", 
            "data": {"15": "0", "14": "9", "13": "18", "12": "30", "11": "48", "10": "75", "9": "125"} 
        }, {
            "name": "法师", 
            "data": {"13": "0", "12": "9", "11": "20", "10": "37", "9": "63", "8": "105", "7": "200"} 
        }, {
            "name": "法师（闪电&连锁闪电）", 
            "data": {"19": "0", "18": "7", "17": "15", "16": "23", "15": "35", "14": "52", "13": "78", "12": "117", "11": "194"} 
        }, {
            "name": "德鲁伊（人形）", 
            "data": {"18": "0", "17": "4", "16": "10", "15": "19", "14": "30", "13": "46", "12": "68", "11": "99", "10": "163"} 
        }, {
            "name": "德鲁伊（狼）", 
            "data": {"16": "0", "15": "6", "14": "14", "13": "26", "12": "40", "11": "60", "10": "95", "9": "157"} 
        }, {
            "name": "德鲁伊（熊）", 
            "data": {"16": "0", "15": "7", "14": "15", "13": "26", "12": "40", "11": "63", "10": "99", "9": "163"}
        },{
            "name": "A3雇佣兵", 
            "data": {"18": "0", "17": "8", "16": "15", "15": "26", "14": "39", "13": "58", "12": "86", "11": "138"}
        }
        ]
    },
    {
        "id": "fhr",
        "name": "快速打击恢复 FHR (Fast Hit Recovery)",
        "frames": ["17","16","15","14","13","12","11","10","9","8","7","6","5","4","3","2","1"],
        "data": [{
            "name": "亚马逊", 
            "data": {"11": "0", "10": "6", "9": "13", "8": "20", "7": "32", "6": "52", "5": "86", "4": "174", "3": "600"} 
        }, {
            "name": "刺客", 
            "data": {"9": "0", "8": "7", "7": "15", "6": "27", "5": "48", "4": "86", "3": "200"} 
        }, {
            "name": "死灵法师（人形）", 
            "data": {"13": "0", "12": "5", "11": "10", "10": "16", "9": "26", "8": "39", "7": "56", "6": "86", "5": "152", "4": "377"} 
        }, {
            "name": "死灵法师（吸血鬼）", 
            "data": {"15": "0", "14": "2", "13": "6", "12": "10", "11": "16", "10": "24", "9": "34", "8": "48", "7": "72", "6": "117", "5": "208"} 
        }, {
            "name": "野蛮人", 
            "data": {"9": "0", "8": "7", "7": "15", "6": "27", "5": "48", "4": "86", "3": "200"} 
        }, {
            "name": "圣骑士（长矛&双手法杖）", 
            "data": {"13": "0", "12": "3", "11": "7", "10": "13", "9": "20", "8": "32", "7": "48", "6": "75", "5": "120", "4": "280"} 
        }, {
            "name": "圣骑士（其他武器）", 
            "data": {"9": "0", "8": "7", "7": "15", "6": "27", "5": "48", "4": "86", "3": "200"} 
        }, {
            "name": "法师", 
            "data": {"15": "0", "14": "5", "13": "9", "12": "14", "11": "20", "10": "30", "9": "42", "8": "60", "7": "86", "6": "142", "5": "280"} 
        }, {
            "name": "德鲁伊（人形单手挥击武器）", 
            "data": {"14": "0", "13": "3", "12": "7", "11": "13", "10": "19", "9": "29", "8": "42", "7": "63", "6": "99", "5": "174", "4": "456"} 
        }, {
            "name": "德鲁伊（人形其他武器）", 
            "data": {"13": "0", "12": "5", "11": "10", "10": "16", "9": "26", "8": "39", "7": "56", "6": "86", "5": "152", "4": "377"} 
        }, {
            "name": "德鲁伊（狼）", 
            "data": {"7": "0", "6": "9", "5": "20", "4": "42", "3": "86", "2": "280"} 
        }, {
            "name": "德鲁伊（熊）", 
            "data": {"13": "0", "12": "5", "11": "10", "10": "16", "9": "24", "8": "37", "7": "54", "6": "86", "5": "152", "4": "360"} 
        }, {
            "name": "A1雇佣兵", 
            "data": {"11": "0", "10": "6", "9": "11", "8": "20", "7": "32", "6": "52", "5": "86", "4": "168", "3": "600"} 
        }, {
            "name": "A2雇佣兵", 
            "data": {"15": "0", "14": "5", "13": "9", "12": "14", "11": "20", "10": "30", "9": "60", "8": "86", "7": "142", "6": "280"} 
        }, {
            "name": "A3雇佣兵", 
            "data": {"17": "0", "16": "5", "15": "13", "14": "18", "13": "24", "12": "32", "11": "46", "10": "63", "9": "86", "8": "133", "7": "232", "6": "280", "5": "600"} 
        }, {
            "name": "A5雇佣兵", 
            "data": {"9": "0", "8": "7", "7": "15", "6": "27", "5": "48", "4": "86", "3": "200"} 
        }
        ]
    },
    {
        "id": "fbr",
        "name": "快速格挡速度 FBR (Fast Block Rate)",
        "frames": ["17","16","15","14","13","12","11","10","9","8","7","6","5","4","3","2","1"],
        "data": [{
            "name": "亚马逊（单手挥击武器）", 
            "data": {"17": "0", "16": "4", "15": "6", "14": "11", "13": "15", "12": "23", "11": "29", "10": "40", "9": "56", "8": "80", "7": "120", "6": "200", "5": "480"} 
        }, {
            "name": "亚马逊（其他武器）",
            "data": {"5": "0", "4": "13", "3": "32", "2": "86", "1": "600"} 
        }, {
            "name": "刺客", 
            "data": {"5": "0", "4": "13", "3": "32", "2": "86", "1": "600"} 
        }, {
            "name": "死灵法师", 
            "data": {"11": "0", "10": "6", "9": "13", "8": "20", "7": "32", "6": "52", "5": "86", "4": "174", "3": "600"} 
        }, {
            "name": "野蛮人", 
            "data": {"7": "0", "6": "9", "5": "20", "4": "42", "3": "86", "2": "280"} 
        }, {
            "name": "圣骑士", 
            "data": {"5": "0", "4": "13", "3": "32", "2": "86", "1": "600"}  
        }, {
            "name": "圣骑士（圣盾）",
            "data": {"2": "0", "1": "86"}  
        }, {
            "name": "法师", 
            "data": {"9": "0", "8": "7", "7": "15", "6": "27", "5": "48", "4": "86", "3": "200"} 
        }, {
            "name": "德鲁伊（人形）", 
            "data": {"11": "0", "10": "6", "9": "13", "8": "20", "7": "32", "6": "52", "5": "86", "4": "174", "3": "600"}  
        }, {
            "name": "德鲁伊（狼）", 
            "data": {"9": "0", "8": "7", "7": "15", "6": "27", "5": "48", "4": "86", "3": "200"}   
        }, {
            "name": "德鲁伊（熊）", 
            "data": {"12": "0", "11": "5", "10": "10", "9": "16", "8": "27", "7": "40", "6": "65", "5": "109", "4": "223"} 
        }
        ]
    }
    ],
    selectedIndexes: [0]
}

function onActionClick(e) {
    let id = parseInt(e.target.id.split('-')[1]);
    
    data.selectedHeader = id;
    data.selectedIndexes = [0];
    setTypes(data.multiArray[id][0]);
}

let app;

function onLoad() {

    app = new Vue({
        el: '#app',
        data: {
            data: data
        },
        methods: {
            onActionClick: onActionClick
        }
    });
    
    setTypes(data.multiArray[0][0]);
}

function setTypes(types) {}

onLoad();
    """.trimIndent()
    }
}
