/*
 * Summarises a finished competency test for a results grid. The suspend function getResults reads
 * the test, its statistic and the merged settings. It turns each user result into a status cell
 * and packs all cells into a single synthetic Question. It also reports whether attempts remain.
 * isOnline exposes the current network connection state to callers.
 */
package com.elberex.attestation.screens.competencies.competencies_answers_grid

import com.elberex.attestation.data.providers.AttestationStringResourceProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesSettingsProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesTestStatisticProvider
import com.elberex.attestation.data.db.competencies.CompetenciesTestSettings
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.Result
import com.elberex.certification.data.answers.Result.Status
import com.elberex.core.app.BaseApp
import com.elberex.core.lazyInject
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.screens.types.base.interactor.Interactor

class CompetenciesAnswersGridInteractor : Interactor() {

    private val settingsProvider: CompetenciesSettingsProvider =
        BaseApp.application.assembly.getInstance(CompetenciesSettingsProvider::class.java)
    private val competencyProvider: CompetenciesProvider =
        BaseApp.application.assembly.getInstance(CompetenciesProvider::class.java)
    private val competencyStatisticProvider: CompetenciesTestStatisticProvider =
        BaseApp.application.assembly.getInstance(CompetenciesTestStatisticProvider::class.java)
    private val networkStateManager: NetworkStateProvider =
        BaseApp.application.assembly.getInstance(NetworkStateProvider::class.java)
    private val stringProvider by lazyInject<AttestationStringResourceProvider>()

    suspend fun getResults(id: Int): CompetencyResults {
        val test = competencyProvider.getObject(id)
        val statistic = competencyStatisticProvider.getObject(id)

        val settings: CompetenciesTestSettings = settingsProvider.settings.merge(test.testSettings)
        val userResults = statistic.userResults

        val results = userResults.map {
            // Status trace: answered and correct gives CORRECT; answered but not correct gives
            // WRONG; unanswered gives NOT_ANSWERED, whatever isCorrectAnswered holds.
            Result(
                if (it.isQuestionAnswered) if (it.isCorrectAnswered) Status.CORRECT else Status.WRONG else Status.NOT_ANSWERED,
                locked = false,
                hasAdvice = settings.showRecommendations && !it.recommendation.isNullOrEmpty()
            )
        }

        // All results go into one Question with id 0, titled with the localized questions string,
        // rather than one Question per answer.
        val questions: List<Question<*>> = listOf(
            Question(
                id = 0,
                title = stringProvider.questionsString,
                results = results
            )
        )
        return CompetencyResults(
            test.name,
            statistic.completedCurrentTurns < test.turnsCount,
            settings,
            questions
        )
    }

    fun isOnline(): Boolean {
        return networkStateManager.isConnected
    }

    /**
     * Data returned by getResults: the test name, whether more attempts remain, the merged
     * settings and the single grid question.
     */
    class CompetencyResults(
        val name: String,
        val hasAttempts: Boolean,
        val testSettings: CompetenciesTestSettings,
        val questions: List<Question<*>>
    )

}
