package com.elberex.events.screens.details

import com.elberex.events.EventsRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** One event: title card, description, PDF materials and timetable. */
class EventDetailsScreen @Inject constructor(
    presenter: EventDetailsPresenter,
    view: EventDetailsView,
    interactor: EventDetailsInteractor
) : Screen<EventsRouter, EventDetailsPresenter, EventDetailsView, EventDetailsInteractor, EventDetailsArguments>(presenter, view, interactor) {

    /** Back goes through the presenter, which hands the event as it is now to the list below. */
    override fun canGoBack(): Boolean = !presenter.back()
}
