package com.elberex.myteam.screens.answers_survey_details

import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** A team member's survey answers, one by one. */
class SurveyAnswersDetailsScreen @Inject constructor(
    presenter: SurveyAnswersDetailsPresenter,
    view: SurveyAnswersDetailsView,
    interactor: SurveyAnswersDetailsInteractor
) : Screen<MyTeamAndroidRouter, SurveyAnswersDetailsPresenter, SurveyAnswersDetailsView, SurveyAnswersDetailsInteractor, SurveyAnswersDetailsArguments>(
    presenter, view, interactor
)
