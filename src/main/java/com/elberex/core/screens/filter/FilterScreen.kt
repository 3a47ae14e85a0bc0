package com.elberex.core.screens.filter

import com.elberex.core.screens.BaseRouter
import com.elberex.screens.Screen
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * The filter screen: the option groups of a FilterController; "done" returns the chosen options
 * to the screen below as [FilterResultArguments]. Opened with [FilterScreenArguments].
 */
class FilterScreen @Inject constructor(
    presenter: FilterPresenter,
    view: FilterAndroidView,
    interactor: Interactor
) : Screen<BaseRouter, FilterPresenter, FilterAndroidView, Interactor, FilterScreenArguments>(presenter, view, interactor)
