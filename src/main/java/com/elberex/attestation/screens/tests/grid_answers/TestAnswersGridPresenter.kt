/*
 * On creation, a coroutine in the main scope does two steps on the IO dispatcher: it marks any
 * reviewer check as seen, then reads the results. Back on the main thread, it sets the title and
 * hands the questions to the shared question presenter. It then shows the first cell, and shows or
 * hides "try again" by hasAttempts. The scope is cancelled in destroy, which stops a load still in
 * progress. Taps go through the router with this screen's test id: "again" restarts the test, and
 * a cell opens the answers at its position for the same attempt.
 */
package com.elberex.attestation.screens.tests.grid_answers

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.data.providers.AttestationIsCheckedProvider
import com.elberex.attestation.data.providers.AttestationIsNewProvider
import com.elberex.attestation.data.providers.test.TestProvider
import com.elberex.attestation.screens.tests.process.AttestationPresenter
import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * A test's results grid: one cell a question, from the best or the last attempt. "Try again" shows
 * while turns are left; a cell opens that question's answers; exit closes the grid. A reviewer's
 * check shown here counts as seen.
 */
class TestAnswersGridPresenter @Inject constructor(
    timeController: TimeController,
    strictModeHandler: StrictModeHandler,
    configurationManager: ConfigurationManager,
    @IsTablet isTablet: Boolean,
    timeFormatter: TimeFormatter,
    private val testProvider: TestProvider,
    private val isCheckedProvider: AttestationIsCheckedProvider
) : CertificationPresenter<AttestationAndroidRouter, TestAnswersGridAndroidView, TestAnswersGridInteractor, TestAnswersGridArguments>(
    timeController, strictModeHandler, configurationManager, isTablet, timeFormatter
) {
    /**
     * Main-dispatcher scope, so the code after withContext runs on the main thread, where the view
     * is touched.
     */
    private val scope = MainScope()

    override fun viewCreated() {
        super.viewCreated()
        scope.launch {
            val results = withContext(Dispatchers.IO) {
                // Both storage steps run on IO. The check is marked seen before the results are
                // read.
                markCheckSeen()
                interactor.getResults(arguments.id, arguments.best)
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
            if (results.hasAttempts) view.showAgain() else view.hideAgain()
        }
    }

    private fun markCheckSeen() {
        // With no stored test, there is nothing to mark.
        val test = testProvider.getObject(arguments.id) ?: return
        // Records the id among the checked tests, then clears the flag and saves the test. The
        // next visit finds the flag false and adds nothing.
        if (test.isChecked) {
            isCheckedProvider.add(test.id, AttestationIsNewProvider.TESTS)
            test.isChecked = false
            testProvider.addObject(test)
        }
    }

    /**
     * Results are only viewed here, so moving between questions is not locked.
     */
    override fun isStrictMode(): Boolean = false

    fun onAgainClick() = router.restartTest(arguments.id)

    fun onEndButtonClick() {
        back()
    }

    /**
     * best is passed along, so the answers screen shows the same attempt as this grid.
     */
    fun onQuestionClick(position: Int) = router.startTestAnswers(arguments.id, arguments.best, position)

    override fun destroy() {
        // Cancelled before the base destroy, which cancels a load still running in the scope.
        scope.cancel()
        super.destroy()
    }
}
