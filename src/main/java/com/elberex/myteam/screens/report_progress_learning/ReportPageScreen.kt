package com.elberex.myteam.screens.report_progress_learning

import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** A page of the progress report: one material and the progress of each member who has it. */
class ReportPageScreen @Inject constructor(
    presenter: ReportPagePresenter,
    view: ReportPageView,
    interactor: ReportProgressLearningInteractor
) : Screen<MyTeamAndroidRouter, ReportPagePresenter, ReportPageView, ReportProgressLearningInteractor, ReportPageArguments>(presenter, view, interactor)
