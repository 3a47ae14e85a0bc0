/*
 * Drives a task detail screen: it loads the task into stateFlow, marks the attempt as seen,
 * submits a review and removes comments, each call running in viewModelScope. A review goes from
 * onAcceptClick, which opens TaskAcceptDialog and turns the chosen state into a status string, to
 * sendReview, which checks the network, calls the use case, then reports the outcome through
 * messages, dialogs, navigation and reviewFlow. dialogState is shared between dialog openings, so
 * reopening the dialog restores the last choice and comment.
 */
package com.elberex.myteam.screens.materials_tab.task_details

import androidx.lifecycle.viewModelScope
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.myteam.R
import com.elberex.myteam.data.models.ItemModel
import com.elberex.myteam.data.models.TaskAnswerReviewModel
import com.elberex.myteam.dialog.TaskAcceptDialog
import com.elberex.myteam.usecase.ClearIsNewUseCase
import com.elberex.myteam.usecase.GetTaskDetailsUseCase
import com.elberex.myteam.usecase.RemoveCommentUseCase
import com.elberex.myteam.usecase.SetTaskReviewUseCase
import com.elberex.myteam.usecase.UpdateNewCountUseCase
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

class TaskDetailViewModel(
    private val getTaskDetailsUseCases: GetTaskDetailsUseCase,
    private val setTaskReviewUseCase: SetTaskReviewUseCase,
    private val clearIsNewUseCase: ClearIsNewUseCase,
    private val networkStateProvider: NetworkStateProvider,
    private val updateNewCountUseCase: UpdateNewCountUseCase,
    private val removeCommentUseCase: RemoveCommentUseCase
) : ElberexViewModel() {

    /**
     * Loading is the initial value, Success carries the loaded user, status and items, and Error
     * carries the thrown exception.
     */
    sealed class Result {
        class Success(
            val user: ItemModel.User?,
            val status: ItemModel.Status?,
            val items: List<ItemModel>
        ) : Result()

        class Error(val t: Throwable) : Result()
        class Loading : Result()
    }

    /**
     * Starts as Loading, and request replaces it with Success or Error; as a StateFlow it replays
     * its latest value to each new collector.
     */
    val stateFlow = MutableStateFlow<Result>(Result.Loading())
    /**
     * Gets true whenever the review call returns, even with a failed response, and false only when
     * the call throws; since it starts false, a first failure changes nothing a collector sees.
     */
    val reviewFlow = MutableStateFlow<Boolean>(false)
    /**
     * Has no replay, so a removal emitted while nothing collects is lost.
     */
    val removeCommentFlow = MutableSharedFlow<RemoveCommentItem>()

    /**
     * Stays null until the dialog callback runs for the first time.
     */
    private var dialogState: DialogState? = null

    fun request(
        contentType: String,
        materialId: Int,
        attemptId: Int,
        userId: Int,
        managerId: Int
    ) {
        viewModelScope.launch {

            try {
                val response = getTaskDetailsUseCases.execute(
                    GetTaskDetailsUseCase.Argument(
                        contentType,
                        materialId,
                        attemptId,
                        userId,
                        managerId
                    )
                )
                stateFlow.emit(Result.Success(response.user, response.status, response.items))
            } catch (t: Throwable) {
                t.printStackTrace()
                stateFlow.emit(Result.Error(t))
            }
        }
    }

    /**
     * Both calls share one try block, so the "team" count is refreshed only if clearing the "task"
     * flag for this attempt succeeded.
     */
    fun sendIsNew(attemptId: Int) {
        viewModelScope.launch {
            try {
                clearIsNewUseCase.execute(
                    ClearIsNewUseCase.Argument(
                        mapOf(
                            "task" to listOf(attemptId)
                        )
                    )
                )

                updateNewCountUseCase.execute(
                    UpdateNewCountUseCase.Arguments(
                        "team",
                        null
                    )
                )

            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    fun sendReview(
        contentType: String,
        attemptId: Int,
        status: String,
        comment: String,
        fields: List<TaskAnswerReviewModel>,
    ) {
        // When offline, the method returns before launching, so reviewFlow is not updated.
        if (!networkStateProvider.isConnected) {
            message(CommonMessage.NoNetworkError())
            return
        }
        viewModelScope.launch {
            try {
                val response = setTaskReviewUseCase.execute(
                    SetTaskReviewUseCase.Argument(
                        contentType,
                        attemptId,
                        status,
                        comment,
                        fields
                    )
                )

                // A null success counts as a failure.
                if (response.success == true) {
                    message(Message.Resource(R.string.common_task_verified_hint_text))
                    navigate(Navigation.Back())
                } else {

                    val errorCode = response.error?.code

                    // These review errors are shown in a dedicated dialog, anything else as a network error
                    if (errorCode == 13006 || errorCode == 13007) {
                        dialog(
                            ReviewErrorDialog(response.error?.code ?: 0) {
                                navigate(Navigation.Back())
                            }
                        )
                    } else {
                        message(CommonMessage.NoNetworkError())
                    }
                }

                // This line runs after both branches, so true means a response arrived, not that
                // the review was accepted.
                reviewFlow.emit(true)
            } catch (t: Throwable) {
                reviewFlow.emit(false)
                t.printStackTrace()
            }
        }

    }

    fun onAcceptClick(
        contentType: String,
        attemptId: Int,
        fields: List<TaskAnswerReviewModel>,
    ) {
        val comment = dialogState?.comment ?: ""
        // Turns the stored type back into a dialog state: for example, type "failed" with comment
        // "ok" reopens as Failed("ok"), and a null dialogState gives None("").
        val currentState = when (dialogState?.type) {
            "rejected" -> TaskAcceptDialog.State.Improve(comment)
            "failed" -> TaskAcceptDialog.State.Failed(comment)
            "accepted" -> TaskAcceptDialog.State.Success(comment)
            else -> TaskAcceptDialog.State.None(comment)
        }
        dialog(TaskAcceptDialog(currentState) { state, apply ->

            val type = when (state) {
                is TaskAcceptDialog.State.Success -> "accepted"
                is TaskAcceptDialog.State.Failed -> "failed"
                is TaskAcceptDialog.State.Improve -> "rejected"
                is TaskAcceptDialog.State.None -> ""
            }

            // The choice is saved even when apply is false, so the next onAcceptClick reopens with
            // it; None is stored as "", and that maps back to None through the else branch.
            dialogState = DialogState(type, state.comment)

            // The status string is sent unchanged, so choosing None submits an empty status.
            if (apply) {
                sendReview(
                    contentType = contentType,
                    attemptId = attemptId,
                    status = type,
                    comment = state.comment,
                    fields = fields
                )
            }
        })
    }

    /**
     * answerId is not sent to the server; it goes only into the emitted item so the UI can find
     * the comment under its answer.
     */
    fun onRemoveComment(attemptId: Int, answerId: Int, commentId: Int) {

        viewModelScope.launch {
            try {
                removeCommentUseCase.execute(
                    RemoveCommentUseCase.Arguments(
                        attemptId,
                        commentId
                    )
                )

                removeCommentFlow.emit(
                    RemoveCommentItem(
                        answerId = answerId,
                        commentId = commentId
                    )
                )

            } catch (t: Throwable) {
                t.printStackTrace()
                message(CommonMessage.error(t))
            }
        }
    }

    /**
     * Tells collectors of removeCommentFlow which comment under which answer was deleted.
     */
    class RemoveCommentItem(val answerId: Int, val commentId: Int)

    /**
     * Holds the status string ("accepted", "failed", "rejected" or "") and the comment from the
     * last dialog callback.
     */
    class DialogState(val type: String, val comment: String)
}
