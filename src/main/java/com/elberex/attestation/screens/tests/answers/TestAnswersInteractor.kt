/*
 * Rebuilds the answered questions as read-only items for the review screens. The chosen attempt's
 * stored results are walked in their stored order, and each is matched by id to one of the test's
 * current questions. Each match becomes a list of items marked with the user's picks and the
 * correct flags. Settings are the global ones merged with the test's own.
 */
package com.elberex.attestation.screens.tests.answers

import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.screens.tests.process.TestSettingsProvider
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.CommentAnswer
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.ImagePreview
import com.elberex.certification.data.answers.Item
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.common.TestSettings
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

/**
 * The questions of a taken test as the user answered them (the options picked, the open answer
 * with the reviewer's comment), in the order of the results grid: the stored answers whose
 * question the test still has.
 */
class TestAnswersInteractor @Inject constructor(
    private val testProvider: TestProvider,
    private val statisticProvider: TestStatisticProvider,
    private val settingsProvider: TestSettingsProvider
) : Interactor() {

    /**
     * Everything the answers screen needs: the title, the merged settings and the rebuilt
     * questions.
     */
    class Answers(val name: String?, val settings: TestSettings, val questions: List<Question<*>>)

    fun getAnswers(id: Int, best: Boolean): Answers {
        val test = testProvider.getObject(id)
        val statistic = statisticProvider.getOrCreate(id)
        /**
         * An id lookup, so each result finds its question directly. If ids repeat, the last
         * question wins.
         */
        val questions = test.questions.associateBy { it.id }
        val results = if (best) statistic.userResults else statistic.lastUserResults
        return Answers(test.name, settingsProvider.settings.merge(test.testSettings), results.mapNotNull { result ->
            val question = questions[result.id] ?: return@mapNotNull null
            val items = mutableListOf<Item>()
            // A blank or missing image adds no preview. When there is one, it is always the first
            // item.
            question.image?.takeIf { it.isNotEmpty() }?.let { items += ImagePreview(Image(it)) }
            if (question.isOpen) {
                // Built read-only (false) with no hint. The user's text and the reviewer's comment
                // are then set on it.
                items += CommentAnswer(question.id, question.text, null, false).apply {
                    userAnswer = result.userComment
                    adminComment = result.adminComment
                }
            } else {
                question.options.forEach { option ->
                    items += (option.image?.let { ImageAnswer(option.id, Image(it), option.isCorrect) }
                        ?: McqAnswer(option.id, option.text, option.isCorrect)).apply { isSelected = option.id in result.userAnswers }
                }
            }
            // No hint on review (null); the question's recommendation is passed on.
            Question(question.id, question.text, null, items, question.recommendation)
        })
    }
}
