package com.elberex.myteam.screens.report_progress_learning

import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** The team's learning-progress report: a page per learning material with each member's progress. */
class ReportProgressLearningScreen @Inject constructor(
    presenter: ReportProgressLearningPresenter,
    view: ReportProgressLearningAndroidView,
    interactor: ReportProgressLearningInteractor
) : Screen<MyTeamAndroidRouter, ReportProgressLearningPresenter, ReportProgressLearningAndroidView, ReportProgressLearningInteractor, ReportProgressLearningArguments>(
    presenter, view, interactor
)
