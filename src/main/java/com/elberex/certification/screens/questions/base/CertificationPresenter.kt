/*
 * Drives a test's question screen. setSettings stores the questions, resets the position to 0 and
 * starts a countdown when there is a time limit. The view shows a question and then calls
 * updateControls, which sets up the back, next and finish buttons and the verdict. Prev and next
 * only ask the view to show the neighbouring question. The finish button and the end of the
 * countdown both go to onFinishClick, which closes the screen unless a subclass overrides it;
 * destroy stops the countdown.
 */
package com.elberex.certification.screens.questions.base

import com.elberex.certification.data.CertificationSettings
import com.elberex.certification.data.Question
import com.elberex.certification.data.answers.Item
import com.elberex.certification.widgets.CheckLayout
import com.elberex.commonresources.data.api.Image
import com.elberex.core.formatters.TimeFormatter
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.screens.ScreenArguments
import com.elberex.screens.routing.RouterWrapper
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The logic of a test's question screen: it holds the questions ([setSettings]), which one is
 * shown, and drives the bar under it: back to the previous question (not in strict mode), on to
 * the next, and, on the last, finish, which hands the answered questions to [onFinishClick]. A
 * time limit finishes the test when it runs out. Questions that show their results
 * ([CertificationSettings.isShowResultEnabled]) can't be answered, and have nothing to finish.
 */
abstract class CertificationPresenter<ROUTER : RouterWrapper, VIEW : CertificationAndroidView<VIEW, *>, INTERACTOR : Interactor, ARGUMENTS : ScreenArguments>(
    protected val timeController: TimeController,
    protected val strictModeHandler: StrictModeHandler,
    protected val configurationManager: ConfigurationManager,
    protected val isTablet: Boolean,
    protected val timeFormatter: TimeFormatter
) : Presenter<ROUTER, VIEW, INTERACTOR, ARGUMENTS>() {

    /**
     * Null until setSettings runs; until then questions is empty and getQuestion returns null for
     * every position.
     */
    var settings: CertificationSettings? = null
        private set

    /** The position of the question on screen. */
    var currentPosition: Int = 0

    val questions: List<Question<*>>
        get() = settings?.questions.orEmpty()

    /**
     * Null when position is outside the list, for example position 0 when there are no questions.
     */
    fun getQuestion(position: Int): Question<*>? = questions.getOrNull(position)

    /** Takes the questions to show (shuffling their options when asked) and starts the time limit. */
    open fun setSettings(settings: CertificationSettings) {
        // The shuffle runs before the questions are stored, and again on every call with the same
        // settings.
        if (settings.shouldShuffleOptions) settings.questions.forEach { it.shuffleOptions() }
        this.settings = settings
        currentPosition = 0
        // Stopping first keeps an earlier test's countdown from finishing this one.
        timeController.stop()
        // A limit of 0 or less means no countdown, and review never counts down. The first tick
        // runs inside start, so the view must be attached before this call.
        if (settings.timeLimit > 0 && !settings.isShowResultEnabled) {
            timeController.start(settings.timeLimit, { view.showTimeLeft(timeFormatter.formatDuration(it)) }) {
                onTimeOver()
            }
        }
    }

    open fun isStrictMode(): Boolean = strictModeHandler.isStrictMode

    /** Whether the questions show their results (the answers can't be changed). */
    fun isReview(): Boolean = settings?.isShowResultEnabled == true

    /** Called by the view once question [currentPosition] is shown: sets up the bar under it. */
    open fun updateControls() {
        val position = currentPosition
        val last = questions.lastIndex
        val question = getQuestion(position)
        // Back is hidden on the first question and always in strict mode.
        view.setPrevVisible(position > 0 && !isStrictMode())
        view.setNextVisible(position < last)
        // Finish shows only on the last question outside review, and is enabled once any question
        // is answered. For example, with 5 questions, at position 4 and none answered, the button
        // is disabled.
        if (position == last && !isReview()) {
            if (questions.any { it.isAnswered }) view.showFinishButton() else view.showDisabledFinishButton()
        } else {
            view.hideFinishButton()
        }
        view.setStatus(
            when {
                // Outside review there is no verdict. An unanswered question shows NoAnswer, and
                // an open question shows no verdict even when answered.
                question == null || !isReview() -> CheckLayout.Status.None
                !question.isAnswered -> CheckLayout.Status.NoAnswer
                question.isOpen -> CheckLayout.Status.None
                question.isCorrect -> CheckLayout.Status.Correct
                else -> CheckLayout.Status.Wrong
            }
        )
    }

    open fun onPrevClick() {
        // Only the bounds are checked here; currentPosition is not changed by this method.
        if (currentPosition > 0) view.showQuestion(currentPosition - 1)
    }

    open fun onNextClick() {
        if (currentPosition < questions.lastIndex) view.showQuestion(currentPosition + 1)
    }

    /** The finish button: the test ends with the questions as answered. */
    fun onFinishButtonClick() {
        // The countdown stops first so it can't end later and call onFinishClick a second time.
        timeController.stop()
        onFinishClick(questions)
    }

    /** The time limit ran out: the test ends as answered so far. */
    protected open fun onTimeOver() {
        // The countdown has already cleared itself when this runs.
        onFinishClick(questions)
    }

    /** The test ends with [items] as answered; by default the screen closes. */
    open fun onFinishClick(items: List<Question<*>>) {
        back()
    }

    /** An answer row was picked, dropped or edited. */
    open fun onAnswerSelected(item: Item, position: Int, isSelected: Boolean) {
        // Redraws the bar, so the finish button becomes enabled after the first answer.
        updateControls()
    }

    /**
     * Only a router that is a BaseRouter opens the image; with any other router nothing happens.
     */
    open fun onImageClick(image: Image) {
        (router as? BaseRouter)?.startFullImageScreen(image)
    }

    /** There are no questions to show: the view offers to load them again. */
    open fun onEmptyAnswers() {
        view.showEmptyAnswers()
    }

    /** The user asked to load the questions again. */
    open fun onReloadAnswersClick() {
        view.hideEmptyAnswers()
    }

    override fun destroy() {
        // Removes a pending tick that would otherwise still post to the main thread after the
        // screen is gone.
        timeController.stop()
        super.destroy()
    }
}
