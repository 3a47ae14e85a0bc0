package com.elberex.myteam.screens.answers_survey

import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** A team member's answers to a survey. */
class SurveyAnswersScreen @Inject constructor(
    presenter: SurveyAnswersPresenter,
    view: SurveyAnswersView,
    interactor: SurveyAnswersInteractor
) : Screen<MyTeamAndroidRouter, SurveyAnswersPresenter, SurveyAnswersView, SurveyAnswersInteractor, SurveyAnswersArguments>(presenter, view, interactor)
