/*
 * Turns a results link into the module's root screen. It reads the tab segment and, for the
 * learning tab only, an optional filter type and module id, then opens the result pager with all
 * three.
 */
package com.elberex.results

import com.elberex.core.parser.Deeplink
import com.elberex.core.screens.BaseRouter
import com.elberex.results.deeplinks.WebUrlConsts
import com.elberex.results.screens.main.MainResultScreen
import com.elberex.results.screens.main.MainResultsScreenArguments
import com.elberex.router.Router
import com.elberex.screens.Screen
import javax.inject.Inject

/**
 * The results module's screens: the pager of result tabs. Its links (after the module id):
 * "learning[/{type}][/{filterModuleId}]", "kpi" and "certificates" open that tab.
 */
class ResultsAndroidRouter @Inject constructor(router: Router<Screen<*, *, *, *, *>>) : BaseRouter(router) {

    override fun start(deeplink: Deeplink?) {
        val tab = deeplink?.nextSegmentOrNull
        var filter = WebUrlConsts.Filter.None
        var filterModuleId: Int? = null
        if (tab == WebUrlConsts.SEGMENT_LEARNING) {
            val next = deeplink.nextSegmentOrNull
            // Matches the next segment to a Filter name, ignoring case and underscores, so
            // "learning_items" becomes "learningitems" and finds LearningItems; no match leaves
            // None.
            WebUrlConsts.Filter.values().firstOrNull { it.name.equals(next?.replace("_", ""), ignoreCase = true) }?.let { filter = it }
            // With no filter matched, the segment just read is tried as the module id instead;
            // "learning/12" gives None and 12, "learning/learning_items/12" gives LearningItems
            // and 12, and a non-number gives null.
            filterModuleId = (if (filter == WebUrlConsts.Filter.None) next else deeplink.nextSegmentOrNull)?.toIntOrNull()
        }
        setRoot(MainResultScreen::class.java, MainResultsScreenArguments(tab, filter, filterModuleId))
    }
}
