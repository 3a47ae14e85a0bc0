/*
 * Drives the answer details screen. When the view is created, it loads the answer by id, then the
 * answer's task for the question texts. It turns both into header fields plus one list row per
 * answered field, and FieldsDetailsAdapter reads those rows. The loaded answer is kept so that the
 * again button can reopen it, and destroy cancels the work.
 */
package com.elberex.tasks.screens.history_task_detalization

import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.LinkComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.screens.android.screen.list.ListPresenter
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.tasks.R
import com.elberex.tasks.data.model.TaskAnswerModel
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.data.repository.TaskRepository
import com.elberex.tasks.screens.process.TaskProcessScreen
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Loads the answer and its task (for the fields' questions) and shows the review: status,
 * reviewer, comment, points and every field's answer with the comments on it. An answer sent back
 * for improvement offers to complete the task again (reworking this answer).
 */
class HistoryTaskDetailsPresenter @Inject constructor(
    private val taskRepository: TaskRepository,
    private val timeHandler: ElberexTimeHandler
) : ListPresenter<BaseRouter, HistoryTaskDetailsView, Interactor, HistoryTaskDetailsScreen.Arguments>(),
    OnComponentClickListener {

    /**
     * SupervisorJob stops one failed launch from cancelling the scope, and Dispatchers.Main lets
     * results update the view directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Set only after a successful load; onAgainClick does nothing while it is null.
     */
    private var answer: TaskAnswerModel? = null

    override fun viewCreated() {
        super.viewCreated()
        load()
    }

    private fun load() {
        // Without arguments nothing loads and the screen stays empty.
        val answerId = arguments?.answerId ?: return
        scope.launch {
            try {
                val answer = taskRepository.getAnswers(answerId)
                // The full task is optional: if fetching it fails, the task inside the answer is
                // used, which may leave question titles or option texts blank.
                val task = runCatching { taskRepository.getTask(answer.task.id) }.getOrDefault(answer.task)
                this@HistoryTaskDetailsPresenter.answer = answer
                show(answer, task)
            } catch (e: Throwable) {
                // Only an IOException shows the no-connection message; any failure hides the again
                // button and empties the list.
                if (e is IOException) view.showNoInternetConnectionError()
                view.hideAgainButton()
                view.setData(emptyList())
            }
        }
    }

    private fun show(answer: TaskAnswerModel, task: TaskModel) {
        // The strings match AnswerModel's status names: IN_PROGRESS marks an answer sent back and
        // reads "rejected", and an unknown status gives an empty string.
        view.setStatus(
            when (answer.status.status) {
                StatusMaterial.SUCCESS -> "completed"
                StatusMaterial.FAILURE -> "failed"
                StatusMaterial.IN_PROGRESS -> "rejected"
                StatusMaterial.ON_CHECKING -> "checking"
                else -> ""
            }
        )
        // An empty reviewer name is replaced by the label for the reviewer's type; the comment
        // date is formatted from Unix seconds.
        answer.comment?.let { comment ->
            val name = comment.user.name.ifEmpty { view.context.getString(reviewerLabel(comment.user.type)) }
            view.setReviewers(listOf(ComponentData { +TitleComponent(name) }), timeHandler.getDateWithTime(comment.date))
            view.setComment(comment.text)
        }
        val points = answer.points
        // An accepted answer shows the points earned, flagged true; any other status shows max,
        // flagged false. For example, Points(8, 10) shows 8 when accepted and 10 while checking.
        when {
            points == null -> view.hidePoints()
            answer.status.status == StatusMaterial.SUCCESS -> view.setPoints(points.actual, true)
            else -> view.setPoints(points.max, false)
        }
        view.setSendLabelText(null)
        // Only an answer sent back for improvement can be reworked.
        if (answer.status.status == StatusMaterial.IN_PROGRESS) view.showAgainButton() else view.hideAgainButton()
        // Questions are matched by field id, and a field with no match gets an empty title.
        val questions = task.fields.associateBy { it.id }
        // Each row holds the field id, the question, the answer text, a link for file answers (the
        // adapter makes only these tappable) and the field's comments as nested rows.
        view.setData(answer.fields.map { field ->
            ComponentData {
                +IdComponent(field.id)
                +TitleComponent(questions[field.id]?.name.orEmpty())
                +DescriptionComponent(answerText(field, task))
                (field.input as? TaskAnswerModel.Field.Input.File)?.let { +LinkComponent(it.url) }
                +ListComponent(field.comments.map { comment ->
                    ComponentData {
                        +TitleComponent(comment.user.name.ifEmpty { view.context.getString(reviewerLabel(comment.user.type)) })
                        +DescriptionComponent(comment.text)
                    }
                })
            }
        })
    }

    /**
     * A file shows the last segment of its URL, e.g. ".../files/report.pdf" gives "report.pdf". An
     * unknown input type shows nothing.
     */
    private fun answerText(field: TaskAnswerModel.Field, task: TaskModel): String =
        when (val input = field.input) {
            is TaskAnswerModel.Field.Input.Text -> input.value
            is TaskAnswerModel.Field.Input.File -> input.url.substringAfterLast('/')
            is TaskAnswerModel.Field.Input.Chooser -> {
                // Chosen ids are turned into option texts from the task's chooser field, ids with
                // no matching option are dropped, and a non-blank comment is appended. For
                // example, values [2, 5] with options 2 "Red" and 5 "Blue" and comment "dark" give
                // "Red, Blue, dark".
                val options = task.fields.firstOrNull { it.id == field.id }?.type
                    .let { it as? com.elberex.tasks.data.model.FieldModel.Type.Chooser }?.options.orEmpty()
                    .associate { it.id to it.text }
                (input.values.mapNotNull { options[it.id] } + listOfNotNull(input.comment?.takeIf { it.isNotBlank() }))
                    .joinToString(", ")
            }
            null -> ""
        }

    /**
     * Every reviewer type maps to a label, so this when needs no else branch.
     */
    private fun reviewerLabel(type: TaskAnswerModel.Comment.User.Type): Int = when (type) {
        TaskAnswerModel.Comment.User.Type.TypeAdmin -> R.string.tasks_verifying_administrator_text
        TaskAnswerModel.Comment.User.Type.TypeManager -> R.string.tasks_verifying_manager_text
        TaskAnswerModel.Comment.User.Type.TypeIntegration -> R.string.tasks_verifying_integration_text
        TaskAnswerModel.Comment.User.Type.TypeDeleted -> R.string.common_comments_user_deleted_text
    }

    /** Reworks this answer: the task's execution screen with the answer's inputs and review. */
    fun onAgainClick() {
        // The execution screen receives this answer's id as attemptId.
        val answer = answer ?: return
        router.forward(
            TaskProcessScreen::class.java,
            TaskProcessScreen.Arguments(answer.task.id, attemptId = arguments.answerId)
        )
    }

    /** A tapped file answer opens in the browser. */
    override fun onComponentClick(item: ComponentData, argument: String?) {
        (item.data[LinkComponent::class.java] as? LinkComponent)?.let { view.openBrowser(it.url) }
    }

    override fun destroy() {
        super.destroy()
        // Cancelling stops a load that is still running, so no result reaches a destroyed view.
        scope.cancel()
    }
}
