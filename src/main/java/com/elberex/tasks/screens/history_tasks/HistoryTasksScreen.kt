/*
 * Sets up the history tab and attaches the status filter menu once the screen is created.
 */
package com.elberex.tasks.screens.history_tasks

import androidx.appcompat.widget.Toolbar
import com.elberex.core.screens.BaseRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.tasks.R
import javax.inject.Inject

/**
 * The "History" tab of the tasks module: the user's submitted answers by day, with a status
 * filter (its menu sits on the tab's own bar).
 */
class HistoryTasksScreen @Inject constructor(
    presenter: HistoryTasksPresenter,
    view: HistoryTasksView,
    interactor: Interactor
) : Screen<BaseRouter, HistoryTasksPresenter, HistoryTasksView, Interactor, ScreenArguments>(presenter, view, interactor) {

    override fun created() {
        super.created()
        // The bar is looked up in the view's root and may be absent, in which case no filter menu
        // is added; otherwise the inflated menu is passed to the view.
        view.root.findViewById<Toolbar>(R.id.filter_toolbar)?.let { bar ->
            bar.inflateMenu(R.menu.menu_tasks_history_filter)
            view.setMenu(bar.menu)
        }
    }
}
