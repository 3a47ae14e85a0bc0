package com.elberex.events.screens.events

import com.elberex.events.EventsRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/** The scheduled events: past ones, then future ones, under date separators. */
class EventsScreen @Inject constructor(
    presenter: EventsPresenter,
    view: EventsAndroidView<EventsPresenter>,
    interactor: EventsInteractor
) : Screen<EventsRouter, EventsPresenter, EventsAndroidView<EventsPresenter>, EventsInteractor, ScreenArguments>(presenter, view, interactor)
