/*
 * Builds the data for a test's results screen from the stored test, its statistic and merged
 * settings. Using either the best or the last attempt's user results, it turns each answer into a
 * Result that carries a status, an optional score, and flags for an admin comment and a
 * recommendation. All results are wrapped in one Question and returned together with the test
 * name, the merged settings and whether attempts remain.
 */
package com.elberex.attestation.screens.tests.grid_answers

import androidx.annotation.WorkerThread
import com.elberex.attestation.data.providers.AttestationStringResourceProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.data.providers.test_statistic.TestStatisticProvider
import com.elberex.attestation.screens.tests.process.TestSettingsProvider
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.Result
import com.elberex.core.data.common.TestSettings
import com.elberex.screens.types.base.interactor.Interactor
import javax.inject.Inject

class TestAnswersGridInteractor @Inject constructor(
    private val testProvider: TestProvider,
    private val statisticProvider: TestStatisticProvider,
    private val settingsProvider: TestSettingsProvider,
    private val stringProvider: AttestationStringResourceProvider
) : Interactor() {

    /**
     * Blocking provider reads; must not be called on the main thread.
     */
    @WorkerThread
    suspend fun getResults(id: Int, best: Boolean): TestResults {
        // Throws if no test exists for this id.
        val test = testProvider.getObject(id)!!
        val statistic = statisticProvider.getOrCreate(id)
        val settings = settingsProvider.getSettings().merge(test.testSettings)
        // Throws if the chosen attempt has no stored results.
        val userResults = (if(best) statistic.userResults else statistic.lastUserResults)!!
        // Indexes questions by id; with duplicate ids, the last question wins.
        val questions = test.questions.map { it.id to it }.toMap()
        // User results whose question id is not in the test are dropped.
        val results = userResults.mapNotNull {
            val question = questions[it.id]
            if(question != null){
                val hasComment = it.userComment.isNotEmpty()
                val hasAdminComment = it.adminComment.isNotEmpty()
                // A recommendation counts only if the question has one and the merged settings
                // allow showing it.
                val hasRecommendation = question.recommendation.isNotEmpty() && settings.showRecommendations
                val completion = it.getQuestionCompletionScore(question)

                // Mutates the stored user result: without a user comment, a completion score of
                // exactly 1 gives "success" and any other value gives "fail". With a comment, the
                // existing status is kept.
                if(!hasComment) {
                    if (completion == 1) {
                        it.status = "success"
                    } else {
                        it.status = "fail"
                    }
                }

                // Unanswered questions are always NOT_ANSWERED. An answered one can only get
                // ANSWERED when a comment kept a status other than success or fail.
                val status = if (it.isQuestionAnswered()){
                    when(it.status){
                        "success" -> {
                            Result.Status.CORRECT
                        }

                        "fail" -> {
                            Result.Status.WRONG
                        }

                        else -> {
                            Result.Status.ANSWERED
                        }
                    }
                }else {
                    Result.Status.NOT_ANSWERED
                }

                // The score is exposed only for answers that have a user comment.
                val score = if(hasComment) it.scores else null

                Result(status, score, hasAdminComment, hasRecommendation)
            } else {
                null
            }
        }

        // All results go into a single question with id 0, titled by the string provider.
        val resultQuestions = listOf(Question(0, stringProvider.questionsString, results))

        // Attempts remain while currentTurn < turnsCount: turn 2 of 3 gives true, and turn 3 of 3
        // gives false.
        return TestResults(test.name, statistic.currentTurn < test.turnsCount, settings, resultQuestions)
    }

    class TestResults(
        val name: String,
        val hasAttempts: Boolean,
        val testSettings: TestSettings,
        val questions: List<Question<*>>
    )
}
