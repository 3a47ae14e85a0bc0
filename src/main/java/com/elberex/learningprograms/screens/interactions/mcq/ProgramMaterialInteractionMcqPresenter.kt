/*
 * All of the work runs in the presenter's own main-thread scope. Database reads and writes switch
 * to Dispatchers.IO, and view calls run back on the main thread. Settings always hold exactly one
 * question, so showQuestion(0) and items.single() both refer to it. Cancelling the scope in
 * destroy keeps late results from reaching the view.
 */
package com.elberex.learningprograms.screens.interactions.mcq

import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.Question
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
 * A question of a video (a choice, a picture choice or a drag-and-drop interaction) on the test
 * question screen: finishing stores the answer as right or wrong, a dialog tells which, and
 * "continue" goes back and hands over to [ProgramMaterialInteractionMcqArguments.onComplete], so
 * the video goes on.
 */
class ProgramMaterialInteractionMcqPresenter @Inject constructor(
    timeController: TimeController,
    strictModeHandler: StrictModeHandler,
    configurationManager: ConfigurationManager,
    @IsTablet isTablet: Boolean,
    timeFormatter: TimeFormatter,
) : CertificationPresenter<LearningProgramsRouter, ProgramMaterialInteractionMcqAndroidView, ProgramMaterialInteractionMcqInteractor, ProgramMaterialInteractionMcqArguments>(
    timeController, strictModeHandler, configurationManager, isTablet, timeFormatter
) {
    /**
     * A scope owned by this presenter; destroy cancels it.
     */
    private val scope = MainScope()

    override fun viewCreated() {
        super.viewCreated()
        // A missing interaction, or one with no options, goes to onEmptyAnswers instead of showing
        // a question.
        scope.launch {
            val interaction = withContext(Dispatchers.IO) { interactor.getInteraction(arguments.materialId, arguments.interactionId) }
                ?: return@launch onEmptyAnswers()
            view.setTitle(interaction.name)
            // This call only maps data already loaded, so it stays on the main thread.
            val question = interactor.getQuestion(interaction)
            if (question.items.isEmpty()) return@launch onEmptyAnswers()
            // One question only, which makes index 0 the question shown and lets onFinishClick
            // take single().
            setSettings(CertificationSettings(questions = listOf(question)))
            view.showQuestion(0)
        }
    }

    override fun isStrictMode(): Boolean = false

    override fun onFinishClick(items: List<Question<*>>) {
        // single() holds because the settings carry exactly one question.
        val correct = items.single().isCorrect
        scope.launch {
            // The answer is stored before the dialog appears, so it is already saved when
            // "continue" calls onComplete.
            withContext(Dispatchers.IO) { interactor.saveAnswer(arguments.materialId, arguments.interactionId, correct) }
            view.showResultDialog(correct)
        }
    }

    /** Back to the video, or to the interaction list, whose video must then be opened anew. */
    fun onContinueClick() {
        // onComplete receives fromMenu as its isNeedChangeFragment value: true when this screen
        // was opened from the interaction list.
        back()
        arguments.onComplete(arguments.fromMenu)
    }

    override fun destroy() {
        // Cancelling before the parent's destroy means no question or dialog is shown once the
        // presenter is gone.
        scope.cancel()
        super.destroy()
    }
}
