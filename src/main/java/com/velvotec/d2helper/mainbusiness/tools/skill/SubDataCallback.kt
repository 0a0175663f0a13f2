/*
 * Passes D2SFData.common plus the received script to complete, or defaultWar unchanged when the
 * script is null or blank.
 */
package com.velvotec.d2helper.mainbusiness.tools.skill

internal class SubDataCallback(
    private val complete: (String) -> Unit,
    private val defaultWar: String
) : (String?) ->Unit {
    override fun invoke(script: String?) {
        if (script.isNullOrBlank()) {
            complete.invoke(defaultWar)
            return
        }

        complete.invoke(D2SFData.common + script)
    }
}
