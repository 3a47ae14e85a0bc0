/*
 * Shows a competency test's results through the shared certification question UI. When the view is
 * created, a coroutine on the main scope marks the test viewed and loads the results on the IO
 * dispatcher. It then passes the questions and settings to the base presenter, shows the first
 * question and sets the "again" control. Clicks on a question open the answers screen at that
 * position, and the "again" click opens the test's URL. The scope is cancelled on destroy.
 */
package com.elberex.attestation.screens.competencies.competencies_answers_grid

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.data.providers.competencies.CompetenciesIsNewProvider
import com.elberex.attestation.data.providers.competencies.CompetenciesProvider
import com.elberex.attestation.screens.tests.process.AttestationPresenter
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A competency test's results: one cell a question. "Try again" shows while turns are left and
 * opens the test on the company's web platform (online only); a cell opens that question's
 * answers; exit closes the results. Opening them counts as viewing the test.
 */
class CompetenciesAnswersGridPresenter : CertificationPresenter<AttestationAndroidRouter,
        CompetenciesAnswersGridView,
        CompetenciesAnswersGridInteractor,
        CompetenciesAnswersGridArguments>(
    BaseApp.application.assembly.getInstance(TimeController::class.java),
    BaseApp.application.assembly.getInstance(StrictModeHandler::class.java),
    BaseApp.application.assembly.getInstance(ConfigurationManager::class.java),
    BaseApp.application.assembly.getNamedInstance(Boolean::class.java, IsTablet::class.java),
    BaseApp.application.assembly.getInstance(TimeFormatter::class.java)
) {
    /**
     * Both providers come from the application assembly, because this presenter is built without
     * injection.
     */
    private val competenciesProvider = BaseApp.application.assembly.getInstance(CompetenciesProvider::class.java)
    private val isNewProvider = BaseApp.application.assembly.getInstance(CompetenciesIsNewProvider::class.java)
    /**
     * Coroutines started here run on the main thread and are cancelled in destroy.
     */
    private val scope = MainScope()

    override fun viewCreated() {
        super.viewCreated()
        scope.launch {
            // Database work runs on the IO dispatcher, and only the view updates after it go back
            // to the main thread.
            val results = withContext(Dispatchers.IO) {
                // The test is marked viewed before its results load, so the "new" mark is cleared
                // even if loading then fails.
                markViewed()
                interactor.getResults(arguments.id)
            }
            view.setTitle(results.name)
            setSettings(
                CertificationSettings(
                    questions = results.questions,
                    showCorrectAnswersSetting = AttestationPresenter.answerVisibility(results.testSettings.showCorrectAnswersSetting),
                    showAdviceSetting = results.testSettings.showRecommendations,
                    isShowResultEnabled = true
                )
            )
            view.showQuestion(0)
            // The "again" control shows only while the results report attempts left.
            if (results.hasAttempts) view.showAgain() else view.hideAgain()
        }
    }

    private fun markViewed() {
        // A test that is not stored is left alone.
        val test = competenciesProvider.getObject(arguments.id) ?: return
        // The id is recorded for sending before the flag is cleared and the test is saved, so
        // later openings find isNew as 0 and don't record it again.
        if (test.isNew == 1) {
            isNewProvider.add(test.id)
            test.isNew = 0
            competenciesProvider.addObject(test)
        }
    }

    /**
     * The results screen is never in strict mode.
     */
    override fun isStrictMode(): Boolean = false

    fun onAgainClick() {
        // Offline, only a toast shows and no navigation happens.
        if (!interactor.isOnline()) return view.showNoNetworkToast()
        // If the test is not stored or has no URL, the click does nothing.
        competenciesProvider.getObject(arguments.id)?.url?.let { router.navigate(Navigation.Url(it)) }
    }

    fun onEndButtonClick() {
        back()
    }

    /**
     * The answers screen opens at the clicked question, since its arguments carry this position.
     */
    fun onQuestionClick(position: Int) = router.startCompetencyAnswers(arguments.id, position)

    override fun destroy() {
        // Cancelling first stops a pending load from updating the view after it is destroyed.
        scope.cancel()
        super.destroy()
    }
}
