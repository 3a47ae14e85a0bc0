package com.elberex.rating.screens.detalization

import com.elberex.rating.RatingRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** A user's rating details: place and points, KPI, and the materials the points came from. */
class DetalizationScreen @Inject constructor(
    presenter: DetalizationPresenter,
    view: DetalizationView,
    interactor: DetalizationInteractor
) : Screen<RatingRouter, DetalizationPresenter, DetalizationView, DetalizationInteractor, DetalizationArguments>(
    presenter, view, interactor
)
