package com.elberex.results.screens.kpi.category

import com.elberex.results.ResultsAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/** The KPI tab of the results: the user's KPI points, in one group as in the rating details. */
class KpiCategoriesScreen @Inject constructor(
    presenter: KpiCategoriesPresenter,
    view: KpiCategoriesView,
    interactor: KpiCategoriesInteractor
) : Screen<ResultsAndroidRouter, KpiCategoriesPresenter, KpiCategoriesView, KpiCategoriesInteractor, ScreenArguments>(
    presenter, view, interactor
)
