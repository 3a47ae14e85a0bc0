/*
 * Shows one member's survey answers one by one on the shared certification screen. It loads the
 * questions on creation, passes them to the base presenter as settings, then opens the tapped
 * position. Strict mode is off and the grading status is cleared after each control update. The
 * coroutine scope is cancelled in destroy.
 */
package com.elberex.myteam.screens.answers_survey_details

import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.screens.questions.base.CertificationPresenter
import com.elberex.certification.screens.questions.base.StrictModeHandler
import com.elberex.certification.screens.questions.base.TimeController
import com.elberex.certification.widgets.CheckLayout
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.myteam.MyTeamAndroidRouter
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A member's survey answers, read only, question by question from the one tapped in the list. */
class SurveyAnswersDetailsPresenter @Inject constructor(
    timeController: TimeController,
    strictModeHandler: StrictModeHandler,
    configurationManager: ConfigurationManager,
    @IsTablet isTablet: Boolean,
    timeFormatter: TimeFormatter
) : CertificationPresenter<MyTeamAndroidRouter, SurveyAnswersDetailsView, SurveyAnswersDetailsInteractor, SurveyAnswersDetailsArguments>(
    timeController, strictModeHandler, configurationManager, isTablet, timeFormatter
), CoroutineScope by CoroutineScope(Dispatchers.Main + Job()) {

    override fun viewCreated() {
        super.viewCreated()
        // Without arguments nothing loads.
        val args = arguments ?: return
        launch {
            try {
                val (name, questions) = withContext(Dispatchers.IO) { interactor.getQuestions(args.surveyId, args.userId, args.managerId) }
                view.setTitle(name)
                // An empty survey ends here, before coerceIn, which would throw for a range of 0
                // to -1.
                if (questions.isEmpty()) return@launch onEmptyAnswers()
                setSettings(CertificationSettings(questions = questions, isShowResultEnabled = true))
                // The position is clamped to the list: with five questions, 7 opens the last one
                // (4) and -1 opens the first.
                view.showQuestion(args.position.coerceIn(0, questions.lastIndex))
            } catch (e: Exception) {
                // Any failure, including a server error, is treated like a survey with no answers.
                onEmptyAnswers()
            }
        }
    }

    /** Answers are only looked at here: any question may be gone back to. */
    override fun isStrictMode(): Boolean = false

    /** A survey's answers are not graded: no verdict shows under them. */
    override fun updateControls() {
        // Runs after the base update, so the None status overrides whatever status the base set.
        super.updateControls()
        view.setStatus(CheckLayout.Status.None)
    }

    override fun destroy() {
        // Cancelled before the base teardown, so a pending load cannot reach a destroyed view.
        cancel()
        super.destroy()
    }
}
