package com.elberex.events.screens.planing

import com.elberex.events.EventsRouter
import com.elberex.events.screens.events.EventsInteractor
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/** The plans: events without dates that the user may sign up for. */
class PlansScreen @Inject constructor(
    presenter: PlansPresenter,
    view: PlansAndroidView,
    interactor: EventsInteractor
) : Screen<EventsRouter, PlansPresenter, PlansAndroidView, EventsInteractor, ScreenArguments>(presenter, view, interactor)
