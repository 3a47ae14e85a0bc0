/*
 * Joins the details presenter, view and interactor into one screen; its only argument is the id of
 * the answer to show.
 */
package com.elberex.tasks.screens.history_task_detalization

import com.elberex.core.screens.BaseRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** The details of one submitted answer ([Arguments.answerId]): its review and each field's answer. */
class HistoryTaskDetailsScreen @Inject constructor(
    presenter: HistoryTaskDetailsPresenter,
    view: HistoryTaskDetailsView,
    interactor: Interactor
) : Screen<BaseRouter, HistoryTaskDetailsPresenter, HistoryTaskDetailsView, Interactor, HistoryTaskDetailsScreen.Arguments>(presenter, view, interactor) {

    /**
     * Without it, the presenter loads nothing.
     */
    class Arguments(val answerId: Int) : ScreenArguments
}
