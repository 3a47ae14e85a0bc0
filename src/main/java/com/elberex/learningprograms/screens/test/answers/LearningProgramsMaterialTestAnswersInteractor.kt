/*
 * Rebuilds a finished test attempt as read-only questions for the answers screen. It reads the
 * material from the compound provider, takes the attempt's statistic either from the material or
 * from the cached last attempt, and turns each result into a Question whose items carry the user's
 * picks. The test settings are the global ones merged with the material's own.
 */
package com.elberex.learningprograms.screens.test.answers

import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.core.data.common.CustomTestSettings
import com.elberex.core.lazyInject
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.services.ProgramMaterialTestSettingsProvider
import com.elberex.learningprograms.services.repo.LastAttemptProgramMaterialTestStatisticProvider
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * The questions of a program test as the user answered them (the options picked, the open answer
 * with the reviewer's comment), in the order of the results grid: the answers of the best attempt
 * (the stored statistic) or of the last one, whose question the test still has.
 */
class LearningProgramsMaterialTestAnswersInteractor @Inject constructor(
    private val compoundProvider: LearningProgramsCompoundProvider,
    private val lastAttemptProvider: LastAttemptProgramMaterialTestStatisticProvider,
) : Interactor() {

    private val customSettingsProvider: ProgramMaterialTestSettingsProvider by lazyInject()

    class Answers(val name: String, val settings: CustomTestSettings, val showRecommendations: Boolean, val questions: List<Question<*>>)

    fun getAnswers(id: Int, best: Boolean): Answers {
        // first() throws when no material has this id; the presenter turns that into the empty
        // state.
        val material = compoundProvider.getMaterialByIds(id).first()
        // Questions are keyed by id, so each result finds its question whatever the order; results
        // whose question is no longer in the material are dropped.
        val questions = material.questions.orEmpty().associateBy { it.id }
        val statistic = if (best) material.statistic else lastAttemptProvider.getCacheLastAttempt()
        return Answers(material.name, customSettingsProvider.settings.merge(material.customSettings), material.showRecommendationSetting,
            statistic?.results.orEmpty().mapNotNull { result ->
                val question = questions[result.id] ?: return@mapNotNull null
                val items = mutableListOf<Item>()
                // An image with any size set is placed before the answers.
                question.image?.takeIf { it.hasAnySize() }?.let { items += ImagePreview(it) }
                if (question.isOpenQuestion) {
                    items += CommentAnswer(question.id, question.name, null, false).apply {
                        userAnswer = result.userAnswer.orEmpty()
                        adminComment = result.comment.takeIf { it.isNotEmpty() }
                    }
                } else {
                    // Every option of a closed question is listed, as an image answer when it has
                    // an image and otherwise as a text answer, and marked selected when its id is
                    // among the user's answers.
                    question.options.forEach { option ->
                        items += (option.imageAnswer?.let { ImageAnswer(option.id, it, option.isCorrect) }
                            ?: McqAnswer(option.id, option.mcqAnswer, option.isCorrect)).apply { isSelected = option.id in result.userAnswers }
                    }
                }
                Question(question.id, question.name, null, items, question.recommendation)
            })
    }
}
