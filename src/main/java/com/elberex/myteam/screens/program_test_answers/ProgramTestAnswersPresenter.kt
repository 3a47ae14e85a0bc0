/*
 * Loads a member's test results off the main thread and fills the details view with them.
 * receiveData runs the request in the presenter's own Main scope, passes the result to show and
 * then reports success to the base presenter. onRefreshClick asks the base presenter to load
 * again, and destroy cancels the scope so that an unfinished load stops.
 */
package com.elberex.myteam.screens.program_test_answers

import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ProgressDescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.screens.details.BaseDetailsPresenter
import com.elberex.core.services.CodeException
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.R
import com.elberex.myteam.services.MyTeamStringProvider
import com.elberex.myteam.services.dtos.TestAnswersDto
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A member's results of a test: the best percent coloured by the status (passed, failed, in
 * progress), the attempts used, the time spent, the last activity and the answers; the manager may
 * award the member when the server allows it. A material the server does not find (1006) or does
 * not show (13007) leaves the screen after a notice.
 */
class ProgramTestAnswersPresenter @Inject constructor() :
    BaseDetailsPresenter<MyTeamAndroidRouter, ProgramTestAnswersView, ProgramTestAnswersInteractor, ProgramTestAnswersArguments>(),
    CoroutineScope by CoroutineScope(Dispatchers.Main + Job()) {

    /**
     * This is built on first use, inside show, so the view's context is read only once data has
     * arrived.
     */
    private val strings by lazy { MyTeamStringProvider(view.context) }

    override fun loadData(): Boolean = false

    override fun receiveData() {
        val args = arguments ?: return
        launch {
            try {
                val result = withContext(Dispatchers.IO) { interactor.getTestAnswers(args.testId, args.userId, args.managerId) }
                show(result)
                onReceiveSuccess()
            } catch (e: CodeException) {
                // Every CodeException takes this path, whatever its code: the notice is shown and
                // the screen is left.
                view.showMaterialNotAvailable()
                router.back()
            } catch (e: Exception) {
                // Any other failure keeps the screen open, removes the placeholder and shows a
                // long connection notice.
                view.hidePlaceHolder()
                com.elberex.core.services.Notifier.notify(view.root, R.string.common_internet_connect_error_alert_text, com.elberex.core.services.Notifier.Length.LONG)
            }
        }
    }

    private fun show(result: TestAnswersDto) {
        view.setTitle(result.name)
        view.setTitleHeader(result.name)
        view.showProgress("${result.percent}%")
        // Only "passed" and "failed" have their own colour; any other status, including an unknown
        // one, is shown as in progress.
        when (result.status) {
            "passed" -> view.showProgressSuccess()
            "failed" -> view.showProgressFailed()
            else -> view.showProgressInProgress()
        }
        // The image is set only when it is present and hasAnySize holds.
        result.image?.takeIf { it.hasAnySize() }?.let { view.setImage(it) }
        // With a limit the text reads "2/3"; when maxAttempts is 0 or less, only the count "2" is
        // shown.
        view.setAttempts(
            if (result.maxAttempts > 0) "${result.attempts}/${result.maxAttempts}" else result.attempts.toString(),
            strings.getAttemptsText(result.attempts)
        )
        view.setTime(strings.getTime(result.time.toLong()))
        // A last-active time is shown only when it is positive.
        if (result.lastActive > 0) view.showDate(strings.getLastActive(result.lastActive.toLong()))
        if (result.canReward == 1) view.showFab() else view.hideFab()
        // Each answer becomes a card with the question, the answer (or the no-answer text when it
        // is null) and a correctness line; only isCorrect == 1 counts as correct.
        view.setData(result.answers.orEmpty().map { answer ->
            ComponentData {
                +TitleComponent(answer.question)
                +DescriptionComponent(answer.answer ?: strings.getNoAnswer())
                +ProgressDescriptionComponent(if (answer.isCorrect == 1) strings.getCorrect() else strings.getNotCorrect())
            }
        })
    }

    fun onAssignRewardClick() {
        val args = arguments ?: return
        router.navigate(MyTeamAndroidRouter.toRewardActions(args.userId, args.managerId))
    }

    fun onRefreshClick() {
        // Marks the base presenter as needing a reload before asking it to reload.
        needReload()
        reloadData()
    }

    override fun destroy() {
        // Cancels any pending load before the base presenter is torn down.
        cancel()
        super.destroy()
    }
}
