package com.elberex.results.screens.material_list

import com.elberex.results.ResultsAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** The learning results tab: the user's results in expandable groups, with a type filter. */
class MaterialListAndroidScreen @Inject constructor(
    presenter: MaterialListPresenter,
    view: MaterialListAndroidView,
    interactor: MaterialListInteractor
) : Screen<ResultsAndroidRouter, MaterialListPresenter, MaterialListAndroidView, MaterialListInteractor, MaterialListArguments>(
    presenter, view, interactor
)
