/*
 * Sends the info module's analytics through AnalyticManager and times how long a content screen
 * takes to load; as a singleton, a start and its stop meet in the same map.
 */
package com.elberex.info.services

import com.elberex.core.services.analytics.AnalyticManager
import com.elberex.core.services.analytics.Attribute
import javax.inject.Inject
import javax.inject.Singleton

/** The info module's analytics events. */
@Singleton
class InfoAnalitycService @Inject constructor(private val tracker: AnalyticManager) {
    /**
     * Start times in milliseconds, keyed by screen name; a second start for the same screen
     * overwrites the first.
     */
    private val loadStarts = HashMap<String, Long>()

    fun startLoadContentScreenEvent(screen: String) {
        loadStarts[screen] = System.currentTimeMillis()
    }

    fun stopLoadContentScreenEvent(screen: String) {
        // A stop with no start sends nothing, and because the entry is removed a second stop sends
        // nothing either; a start at 1000 and a stop at 1350 send ms "350".
        val start = loadStarts.remove(screen) ?: return
        tracker.sendAction(LOAD_CONTENT, Attribute("screen", screen), Attribute("ms", (System.currentTimeMillis() - start).toString()))
    }

    fun sendAddToFavoriteEvent() = tracker.sendAction(ADD_TO_FAVORITE)

    fun sendDocumentStartLearnEvent(id: Int, name: String?) =
        tracker.sendAction(DOCUMENT_START, Attribute("id", id.toString()), Attribute("name", name))

    fun sendInfoMaterialOpenEvent() = tracker.sendAction(MATERIAL_OPEN)

    companion object {
        const val LOAD_CONTENT = "info_load_content"
        const val ADD_TO_FAVORITE = "info_add_to_favorite_btn"
        const val DOCUMENT_START = "info_document_start_learn"
        const val MATERIAL_OPEN = "info_material_open"
    }
}
