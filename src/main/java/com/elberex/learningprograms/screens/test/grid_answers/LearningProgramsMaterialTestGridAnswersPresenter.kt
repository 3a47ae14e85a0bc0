/*
 * When the view is created, loads the material and the attempt's results on the IO dispatcher,
 * then configures the shared certification presenter with them and shows the grid from the first
 * question. Whether the material's content is stored decides the online-only warning, and whether
 * attempts are left decides the try-again button. Cell taps, try again and exit go through the
 * router, and the main scope is cancelled in destroy.
 */
package com.elberex.learningprograms.screens.test.grid_answers

import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.learningprograms.LearningProgramsRouter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import javax.inject.Inject

/**
 * A program test's results grid: one cell a question, of the best attempt (the stored statistic)
 * or the last one. "Try again" shows while attempts are left; offline, a test whose pictures are
 * not downloaded warns that it needs the network; a cell opens that question's answers.
 */
class LearningProgramsMaterialTestGridAnswersPresenter @Inject constructor(
    timeController: TimeController,
    strictModeHandler: StrictModeHandler,
    configurationManager: ConfigurationManager,
    @IsTablet isTablet: Boolean,
    timeFormatter: TimeFormatter,
) : CertificationPresenter<LearningProgramsRouter, LearningProgramsMaterialTestGridAnswersAndroidView, LearningProgramsMaterialTestGridAnswersInteractor, LearningProgramsMaterialTestGridAnswersArguments>(
    timeController, strictModeHandler, configurationManager, isTablet, timeFormatter
) {
    private val scope = MainScope()

    override fun viewCreated() {
        super.viewCreated()
        scope.launch {
            val loaded = runCatching {
                withContext(Dispatchers.IO) {
                    // A missing material throws here and, like any failure of either call, leads
                    // to the empty answers state.
                    val material = interactor.getMaterial(arguments.materialId)!!
                    interactor.contentLoaded(material) to interactor.getResults(arguments.materialId, arguments.isShowBestResult)
                }
            }
            val (contentLoaded, results) = loaded.getOrElse {
                view.showEmptyAnswers()
                return@launch
            }
            // The warning does not stop the grid: the results are still shown after it.
            if (!contentLoaded) view.showTestOnlineRequired()
            view.setTitle(results.name)
            setSettings(
                CertificationSettings(
                    questions = results.questions,
                    showCorrectAnswersSetting = when (results.testSettings.showCorrectAnswersSetting) {
                        // 1 hides the correct answers, 3 shows them only for failed questions, and
                        // any other value shows them.
                        1 -> CertificationSettings.AnswerVisibility.Hidden
                        3 -> CertificationSettings.AnswerVisibility.OnlyFailed
                        else -> CertificationSettings.AnswerVisibility.Visible
                    },
                    showAdviceSetting = results.testSettings.showRecommendations,
                    isShowResultEnabled = true
                )
            )
            view.showQuestion(0)
            if (results.hasAttempts) view.showAgain() else view.hideAgain()
        }
    }

    override fun isStrictMode(): Boolean = false

    /** Another attempt, in place of the grid. */
    fun onAgainClick() {
        // back pops this grid before the test starts, so the test takes the grid's place on the
        // back stack.
        router.back()
        router.startMaterialTestScreen(arguments.materialId, arguments.programId)
    }

    fun onEndButtonClick() {
        back()
    }

    /**
     * Opens the answers screen at the tapped cell's position, with the same best-or-last choice as
     * this grid.
     */
    fun onQuestionClick(position: Int) =
        router.startMaterialTestAnswersScreen(arguments.materialId, arguments.isShowBestResult, position)

    override fun destroy() {
        scope.cancel()
        super.destroy()
    }
}
