/*
 * Builds the review data for one competency test from stored user results. getTestSettings is
 * synchronous. getTestAnswers wraps its work in a lazy Single, so nothing runs until subscription,
 * and the subscriber's scheduler decides the thread. Each stored user result becomes one Question
 * whose options carry the user's checked state and correctness.
 */
package com.elberex.attestation.screens.competencies.competencies_answers

import com.elberex.attestation.data.db.competencies.CompetenciesTestSettings
import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesSettingsProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesTestStatisticProvider
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.ImageAnswer
import com.elberex.certification.data.answers.McqAnswer
import com.elberex.certification.data.answers.ToggleAnswer
import com.elberex.core.app.BaseApp
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.util.LinkedList

class CompetenciesAnswersInteractor : Interactor() {

    private val settingsProvider: CompetenciesSettingsProvider =
        BaseApp.application.assembly.getInstance(CompetenciesSettingsProvider::class.java)
    private val competencyProvider: CompetenciesProvider =
        BaseApp.application.assembly.getInstance(CompetenciesProvider::class.java)
    private val competencyStatisticProvider: CompetenciesTestStatisticProvider =
        BaseApp.application.assembly.getInstance(CompetenciesTestStatisticProvider::class.java)

    fun getTestSettings(id: Int): CompetenciesTestSettings {
        val test = competencyProvider.getObject(id)
        // Returns the merge of the global competency settings with this test's own settings.
        return settingsProvider.settings.merge(test.testSettings)
    }

    fun getTestAnswers(id: Int): Single<CompetencyAnswers> {
        // An exception thrown by a provider inside create reaches the subscriber as an error
        // instead of a success.
        return Single.create { singleEmitter: SingleEmitter<CompetencyAnswers> ->
            val test = competencyProvider.getObject(id)
            val statistic = competencyStatisticProvider.getObject(id)
            val userResults = statistic.userResults

            // Questions are appended in the same order as userResults, so positions match the
            // stored results.
            val questions: MutableList<Question<*>> = LinkedList()

            userResults.forEach {
                val answers = it.userAnswers
                    .mapNotNull { a ->
                        val answer: ToggleAnswer? = when {
                            a.imageAnswer != null -> ImageAnswer(a.id, a.imageAnswer, a.correct)
                            a.mcqAnswer != null -> McqAnswer(a.id, a.mcqAnswer, a.correct)
                            else -> null
                        }

                        // Restores what the user ticked, so the review shows their original
                        // choices next to the correct flags.
                        answer?.selected = a.checked

                        return@mapNotNull answer
                    }
                // A missing recommendation becomes an empty string.
                val recommendation = it.recommendation ?: ""

                val question = Question(
                    id = it.id,
                    title = it.question,
                    "",
                    answers,
                    recommendation,
                    metadata = null
                )

                questions += question
            }

            // Emits exactly once, pairing the test name with the built questions.
            singleEmitter.onSuccess(CompetencyAnswers(test.name, questions))

        }
    }
}
