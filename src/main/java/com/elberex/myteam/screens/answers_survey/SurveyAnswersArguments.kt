package com.elberex.myteam.screens.answers_survey

import com.elberex.screens.ScreenArguments

/** The answers of [userId] to the survey [surveyId], as [managerId] sees them. */
class SurveyAnswersArguments(val surveyId: Int, val userId: Int, val managerId: Int) : ScreenArguments
