/*
 * Selects the starting tab of the results pager once its view exists. It looks up the argument's
 * tab in the screen's map from tab names to page indexes.
 */
package com.elberex.results.screens.main

import com.elberex.results.ResultsAndroidRouter
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/** Opens the tab that the arguments name (the learning results when none or not shown). */
class MainResultsPresenter @Inject constructor() :
    Presenter<ResultsAndroidRouter, MainResultsView, MainResultsInteractor, MainResultsScreenArguments>() {

    override fun viewCreated() {
        super.viewCreated()
        // No arguments, no tab, or a tab name missing from the map all leave the pager on the page
        // it starts with.
        val tab = arguments?.tab ?: return
        (screen as MainResultScreen).tabStringToScreenIndex[tab]?.let { view.selectTab(it) }
    }
}
