/*
 * Runs the home screen of the module, a pager screen holding the tabs, and sends an analytic event
 * when a tab is opened.
 */
package com.elberex.events.screens.home

import com.elberex.core.screens.InfinityPagerAndroidScreen
import com.elberex.events.EventsRouter
import com.elberex.events.services.EventsAnalyticService
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/** The events module's home: the "scheduled" tab and, when there are plans, the "plans" tab. */
class EventsHomeScreen @Inject constructor(
    presenter: EventsHomePresenter,
    view: EventsHomeView,
    interactor: EventsHomeInteractor,
    private val analyticService: EventsAnalyticService
) : Screen<EventsRouter, EventsHomePresenter, EventsHomeView, EventsHomeInteractor, ScreenArguments>(presenter, view, interactor),
    InfinityPagerAndroidScreen {

    /** The tab at [position] was opened (0 events, 1 plans). */
    fun setPageSelected(position: Int) {
        // Any position other than 0 counts as the plans tab.
        if (position == 0) analyticService.sendAllEventsOpenEvent() else analyticService.sendPlansOpenEvent()
    }
}
