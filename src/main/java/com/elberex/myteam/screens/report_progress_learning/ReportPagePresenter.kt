/*
 * Once the view is created, fills it with the members of the page from the arguments; a missing
 * page or member list gives an empty list.
 */
package com.elberex.myteam.screens.report_progress_learning

import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/** Shows its page's members. */
class ReportPagePresenter @Inject constructor() :
    Presenter<MyTeamAndroidRouter, ReportPageView, ReportProgressLearningInteractor, ReportPageArguments>() {

    override fun viewCreated() {
        super.viewCreated()
        view.setUsers(arguments?.page?.users.orEmpty())
    }
}
