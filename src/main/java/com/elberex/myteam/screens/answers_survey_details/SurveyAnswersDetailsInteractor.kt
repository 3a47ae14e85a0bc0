/*
 * Turns one member's survey answers into certification questions so the shared question screen can
 * show them. It reuses SurveyAnswersInteractor, so it makes the same request and raises the same
 * CodeException.
 */
package com.elberex.myteam.screens.answers_survey_details

import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.myteam.screens.answers_survey.SurveyAnswersInteractor
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/** A member's survey answers, question by question: the answer given as the option picked, the member's comment as its answer comment. */
class SurveyAnswersDetailsInteractor @Inject constructor(private val answers: SurveyAnswersInteractor) : Interactor() {

    /** The survey's name and its questions. */
    suspend fun getQuestions(surveyId: Int, userId: Int, managerId: Int): Pair<String, List<Question<*>>> {
        val survey = answers.getAnswers(surveyId, userId, managerId)
        // Each answer becomes a question with up to two answers, both under the answer's id: the
        // given answer, marked selected, and the comment when it is not empty. listOfNotNull drops
        // what is missing, so a question with neither has no answers.
        return survey.name to survey.answers.orEmpty().map { answer ->
            Question(answer.id, answer.question, null, listOfNotNull(
                answer.answer?.let { McqAnswer(answer.id, it, false).apply { isSelected = true } },
                answer.comment?.takeIf { it.isNotEmpty() }?.let { CommentAnswer(answer.id, null, null, false).apply { userAnswer = it } }
            ))
        }
    }
}
