package com.elberex.myteam.screens.answers_survey_details

import com.elberex.screens.ScreenArguments

/** The answers of [userId] to the survey [surveyId] one by one, from the answer at [position]. */
class SurveyAnswersDetailsArguments(val surveyId: Int, val userId: Int, val managerId: Int, val position: Int) : ScreenArguments
