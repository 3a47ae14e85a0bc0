/*
 * Records taps and screen openings in the events feature as fixed analytics action names, sent
 * through one AnalyticManager that is looked up from the application's assembly when the service
 * is built. Each public method forwards exactly one constant string to sendAction, with no
 * parameters or extra data, so callers only choose which method to call.
 */
package com.elberex.events.services

import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.AnalyticManager

import javax.inject.Singleton

@Singleton
class EventsAnalyticService {

    /**
     * Action names sent to the tracker; every send method except sendShareClick reads one of these
     * constants.
     */
    companion object DiscoverAnalytic {
        const val OPEN_ALL_EVENTS = "events_open_allevents_tab_btn"
        const val OPEN_PLANS = "events_open_plans_tab_btn"
        const val OPEN_EVENT = "events_open_btn"
        const val FILTERS = "events_filter_btn"
        const val SEARCH = "events_search_btn"
        const val OPEN_PDF = "events_pdf_open_btn"
        const val PARTICIPATE = "events_participate_btn"
        const val CANCEL_PARTICIPATION = "events_cancel_participation_btn"
        const val ADD_TO_CALENDAR = "events_add_to_calendar_total_btn"
        const val EVENTS_ZOOM_OPEN_BTN = "events_zoom_open_btn"
        const val EVENTS_ZOOM_ORGANIZER_START_BTN = "events_zoom_organizer_start_btn"
        const val INFO_MATERIAL_PDF_SHARE_BTN = "info_material_pdf_share_btn"
        const val EVENTS_ADD_TO_FAVORITE_BTN = "events_add_to_favorite_btn"
    }

    private val tracker: AnalyticManager
    init {
        // Resolved once during construction, so the BaseApp application and its assembly must
        // already be set up before this service is created.
        tracker = BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java)
    }

    fun sendAllEventsOpenEvent(){
        tracker.sendAction(OPEN_ALL_EVENTS)
    }

    fun sendPlansOpenEvent(){
        tracker.sendAction(OPEN_PLANS)
    }

    fun sendEventOpenEvent(){
        tracker.sendAction(OPEN_EVENT)
    }

    fun sendFilterClickEvent(){
        tracker.sendAction(FILTERS)
    }

    fun sendSearchClickEvent(){
        tracker.sendAction(SEARCH)
    }

    fun sendPdfOpenEvent(){
        tracker.sendAction(OPEN_PDF)
    }

    fun sendParticipateClickEvent(){
        tracker.sendAction(PARTICIPATE)
    }

    fun sendCancelParticipationClickEvent(){
        tracker.sendAction(CANCEL_PARTICIPATION)
    }

    fun sendAddToCalendarClickEvent(){
        tracker.sendAction(ADD_TO_CALENDAR)
    }

    fun sendZoomLinkClickEvent(){
        tracker.sendAction(EVENTS_ZOOM_OPEN_BTN)
    }

    fun sendZoomOrganizerStartEvent(){
        tracker.sendAction(EVENTS_ZOOM_ORGANIZER_START_BTN)
    }

    fun sendMaterialPdfShareEvent(){
        tracker.sendAction(INFO_MATERIAL_PDF_SHARE_BTN)
    }

    fun sendAddToFavoriteEvent(){
        tracker.sendAction(EVENTS_ADD_TO_FAVORITE_BTN)
    }

    /**
     * Sends an inline literal instead of a companion constant, so this name is not available to
     * other code through DiscoverAnalytic.
     */
    fun sendShareClick() {
        tracker.sendAction("events_item_share_btn")
    }
}
