/*
 * Holds the planner's scripts as lazily built strings: each one is built on first access and then
 * reused. subData asks for a class's script file and passes SubDataCallback both complete and
 * defaultWar. defaultWar is common followed by four empty tabs and an empty desc.
 */
package com.velvotec.d2helper.mainbusiness.tools.skill

import com.velvotec.d2helper.mainbusiness.tools.D2ToolsDataUtils
import com.velvotec.tmutils.TMBaseObservable

/**
 * The skill planner's scripts: uiData (UIData) and mainScript (page logic) are injected once the
 * page has loaded; a class's skill tree (its `tabs` and `desc`) comes from the server per slug and
 * runs after common.
 */
object D2SFData {
    val common: String by lazy { CommonScript() }
    val uiData: String by lazy { MainUiData() }
    val mainScript: String by lazy { MainScript() }

    /** The same observable the "My skills" list watches. */
    val skillDataChangedObservable: TMBaseObservable get() = D2SkillPlanDao.skillDataChangedObservable

    /** Used when a class's script cannot be loaded: an empty tree. */
    private val defaultWar: String by lazy { common + "var tabs = [[], [], [], []];\nvar desc = {};\n" }

    /** Loads `d2/skill/<slug>.js`; complete gets common + that script (off the main thread). */
    fun subData(slug: String, complete: (String) -> Unit) {
        // The path is built from the slug, e.g. slug "x" gives "d2/skill/x.js".
        D2ToolsDataUtils.requestCosFile("d2/skill/$slug.js", SubDataCallback(complete, defaultWar))
    }
}
