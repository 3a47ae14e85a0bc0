/*
 * Loads the attempt's answers on the IO dispatcher once the view exists, then hands them to the
 * shared certification presenter as read-only settings and opens the requested question. A failed
 * load, or an attempt with no questions, shows the empty state instead. The presenter's own main
 * scope is cancelled in destroy, so a load still running is dropped together with the screen.
 */
package com.elberex.learningprograms.screens.test.answers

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
 * A program test's answers, question by question from the one tapped in its results grid: the
 * user's picks, the right answers as the test's settings allow, and the recommendations.
 */
class LearningProgramsMaterialTestAnswersPresenter @Inject constructor(
    timeController: TimeController,
    strictModeHandler: StrictModeHandler,
    configurationManager: ConfigurationManager,
    @IsTablet isTablet: Boolean,
    timeFormatter: TimeFormatter,
) : CertificationPresenter<LearningProgramsRouter, LearningProgramsMaterialTestAnswersView, LearningProgramsMaterialTestAnswersInteractor, LearningProgramsMaterialTestAnswersArguments>(
    timeController, strictModeHandler, configurationManager, isTablet, timeFormatter
) {
    private val scope = MainScope()

    override fun viewCreated() {
        super.viewCreated()
        scope.launch {
            val answers = runCatching {
                withContext(Dispatchers.IO) { interactor.getAnswers(arguments.materialId, arguments.isShowBestResult) }
            }.getOrElse { return@launch onEmptyAnswers() }
            view.setTitle(answers.name)
            // The title is already set, so the empty state still names the test.
            if (answers.questions.isEmpty()) return@launch onEmptyAnswers()
            setSettings(
                CertificationSettings(
                    questions = answers.questions,
                    showCorrectAnswersSetting = when (answers.settings.showCorrectAnswersSetting) {
                        // The setting's number maps 1 to Hidden and 3 to OnlyFailed; any other
                        // value shows the correct answers.
                        1 -> CertificationSettings.AnswerVisibility.Hidden
                        3 -> CertificationSettings.AnswerVisibility.OnlyFailed
                        else -> CertificationSettings.AnswerVisibility.Visible
                    },
                    showAdviceSetting = answers.showRecommendations,
                    isShowResultEnabled = true
                )
            )
            // The tapped grid position is clamped into the list, so position 7 with 5 questions
            // opens the last question, index 4.
            view.showQuestion(arguments.position.coerceIn(0, answers.questions.lastIndex))
        }
    }

    /** Answers are only looked at here: any question may be gone back to. */
    override fun isStrictMode(): Boolean = false

    override fun destroy() {
        scope.cancel()
        super.destroy()
    }
}
