/*
 * Loads one member's survey answers and turns them into a header row and one row per answer for
 * the list view. Each load checks connectivity first, then fetches on the IO dispatcher and
 * updates the view on the main thread. Answer rows carry their index, which a tap passes on to the
 * one-by-one screen. The coroutine scope belongs to the presenter and is cancelled in destroy.
 */
package com.elberex.myteam.screens.answers_survey

import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ProgressDescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.services.CodeException
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R
import com.elberex.myteam.services.MyTeamStringProvider
import com.elberex.screens.android.screen.list.ListPresenter
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A member's answers to a survey, loaded on creation and on a pull: a header with the survey and
 * when it was finished, then each question with the answer and the member's comment; an answer
 * opens the answers one by one. The manager may award the member when the server allows it.
 * Offline, or on a failed load, a notice shows.
 */
class SurveyAnswersPresenter @Inject constructor(private val timeHandler: ElberexTimeHandler) :
    ListPresenter<MyTeamAndroidRouter, SurveyAnswersView, SurveyAnswersInteractor, SurveyAnswersArguments>(),
    CoroutineScope by CoroutineScope(Dispatchers.Main + Job()) {

    override fun viewCreated() {
        super.viewCreated()
        // Hidden before loading, so the reward button shows only after the server allows it.
        view.hideRewardAction()
        load()
    }

    override fun onRefresh() = load()

    private fun load() {
        // Without arguments nothing loads and the view is left untouched.
        val args = arguments ?: return
        // Offline, no request is made and the connection notice shows at once.
        if (!interactor.isOnline()) {
            view.showConnectionError()
            return
        }
        view.fadeInProgress()
        launch {
            try {
                val survey = withContext(Dispatchers.IO) { interactor.getAnswers(args.surveyId, args.userId, args.managerId) }
                val context = view.context
                val strings = MyTeamStringProvider(context)
                // The view is cleared first, so a pull-to-refresh replaces the old rows instead of
                // adding to them.
                view.clearView()
                view.setTitle(survey.name)
                // A completedAt of 0 or less shows the in-progress text; any positive time is
                // formatted as a date with time.
                view.showHeader(ComponentData {
                    +TitleComponent(survey.name)
                    +DescriptionComponent(
                        if (survey.completedAt > 0) context.getString(R.string.myteam_survey_completed_s_text, timeHandler.getDateWithTime(survey.completedAt))
                        else context.getString(R.string.common_in_progress_status_text)
                    )
                })
                // The index is the answer's place among the answers: the third answer carries 2. A
                // null answer shows the no-answer text, and a null or empty comment leaves the
                // row's note hidden.
                view.showAnswers(survey.answers.orEmpty().mapIndexed { index, answer ->
                    ComponentData {
                        +IdComponent(index)
                        +TitleComponent(answer.question)
                        +DescriptionComponent(answer.answer ?: strings.getNoAnswer())
                        +ProgressDescriptionComponent(answer.comment)
                    }
                })
                // Only a value of exactly 1 shows the reward button; any other value hides it.
                if (survey.canReward == 1) view.showRewardAction() else view.hideRewardAction()
                view.hideEmptyView()
                view.showList()
            } catch (e: CodeException) {
                // A server error shows the error-code notice; any other exception shows the
                // connection notice.
                view.showErrorCode()
            } catch (e: Exception) {
                view.showConnectionError()
            } finally {
                // Runs on success and on failure, so the progress indicator never stays on.
                view.fadeOutProgress()
            }
        }
    }

    /** An answer opens the answers one by one, from it (the header has no position). */
    fun onAnswerClick(item: ComponentData) {
        val args = arguments ?: return
        // The header has no IdComponent, so tapping it does nothing.
        val position = item.get<IdComponent>()?.id ?: return
        router.navigate(MyTeamAndroidRouter.toSurveyAnswersDetailsScreen(args.surveyId, args.userId, args.managerId, position))
    }

    fun onFabClick() {
        val args = arguments ?: return
        router.navigate(MyTeamAndroidRouter.toRewardActions(args.userId, args.managerId))
    }

    fun onExitBtnCLick() {
        router.back()
    }

    override fun destroy() {
        // Cancelled before the base teardown, so a load still running cannot update a destroyed
        // view.
        cancel()
        super.destroy()
    }
}
