/*
 * Builds a bottom-sheet dialog that reports the outcome of a learning-program node. Its icon,
 * title, description, confirm button and optional date row are each picked by a `when` over the
 * given Status. create inflates the layout, fills every view from the getX helpers and wraps it in
 * a BaseBottomSheetDialog. The button either runs onConfirmClick or, for Completed, launches
 * nextNode in the status's own coroutine scope, and then dismisses the sheet. The dismiss lambda
 * is stored in a local var only after the dialog is built, and the click listeners read that var
 * at click time.
 */
package com.elberex.learningprograms.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elberex.common_utils.notification.Dialog
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.gone
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.ElberexCircleProgressButtonView
import com.elberex.core.visible
import com.elberex.learning_programs.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * onConfirmClick is used for Error and ModuleCompleted only; Completed carries its own nextNode
 * action, and Locked shows no button at all.
 */
internal class NodeCompleteDialog(private val status: Status, private val onConfirmClick: (() -> Unit)? = null) : Dialog() {

    /**
     * Each subclass selects one branch of the when tables in the helpers below; Completed is the
     * only one with a date, a scope and a next action.
     */
    sealed class Status {
        object Error : Status()
        class Locked : Status()
        class ModuleCompleted(val status: StatusMaterial) : Status()
        /**
         * A non-null date switches the description and button text to the deadline variants
         * whatever the CompletedStatus is, while title and icon still follow Success or Failed.
         */
        class Completed(val status: CompletedStatus, val date: Date?, val scope: CoroutineScope, val nextNode: suspend () -> Unit) : Status() {
            sealed class CompletedStatus {
                class Success : CompletedStatus()
                /**
                 * retry switches the button text, icon and description among the Failed variants;
                 * see the helpers.
                 */
                class Failed(val retry: Boolean) : CompletedStatus()
            }

            /**
             * timestamp is taken as seconds since the epoch, since isRelative multiplies it by
             * 1000 before comparing it with System.currentTimeMillis.
             */
            class Date(
                val timeHandler: ElberexTimeHandler,
                val timestamp: Int
            ) {
                // Relative when the timestamp is within one week of now
                fun isRelative(): Boolean {
                    // Multiplying by 1000L does the math in Long, so seconds do not overflow Int.
                    // Example: a timestamp three days ahead gives about 259,200,000 ms, below the
                    // 604,800,000 ms week, so it is relative; abs makes past timestamps count the
                    // same way.
                    val timeDiff = ((timestamp * 1000L) - System.currentTimeMillis())
                    return abs(timeDiff) <  7 * 24 * 60 * 60 * 1000
                }
            }
        }
    }


    override fun create(context: Context): android.app.Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_trajectory_complete_verify, null)
        val icon: ImageView = view.findViewById(R.id.icon)
        val title: TextView = view.findViewById(R.id.title)
        val description: TextView = view.findViewById(R.id.description)
        val dateContainer: View = view.findViewById(R.id.date_container)
        val date: TextView = view.findViewById(R.id.date)
        val time: TextView = view.findViewById(R.id.time)
        val confirmBtn: ElberexCircleProgressButtonView = view.findViewById(R.id.btn_confirm)

        // Starts null and is set only once the dialog exists; the listeners capture the variable
        // itself, so a click sees the final lambda.
        var dismissCallback: (() -> Unit)? = null

        icon.setImageResource(getIcon(status))

        // Locked has no action, so its button stays hidden and the empty string getBtnConfirmText
        // returns for it is never shown.
        if (status is Status.Locked) {
            gone(confirmBtn)
        } else {
            visible(confirmBtn)
            if (status is Status.Completed) {
                // This setup runs as a coroutine in the caller's scope, so it happens when that
                // scope dispatches it and is skipped if the scope is already cancelled; until then
                // the button has no text or listener.
                status.scope.launch {
                    confirmBtn.setText(getBtnConfirmText(context, status))
                    confirmBtn.showButton()
                    confirmBtn.setOnClickListener {
                        // nextNode runs in its own coroutine and the sheet is dismissed at once
                        // without waiting for it; onConfirmClick is never called on this path.
                        status.scope.launch { status.nextNode() }
                        dismissCallback?.invoke()
                    }
                }
            } else {
                confirmBtn.setText(this.getBtnConfirmText(context, status))
                confirmBtn.showButton()
                confirmBtn.setOnClickListener {
                    onConfirmClick?.invoke()
                    dismissCallback?.invoke()
                }
            }
        }


        title.setText(getTitle(context, status))
        description.setText(getDescription(context, status))

        // The only empty string getDescription returns by itself is for ModuleCompleted with
        // FAILURE, so this hides the text for that case.
        if (description.text.isEmpty()) {
            description.visibility = View.GONE
        }

        // The date row appears only for a deadline more than a week away in either direction;
        // nearer dates are written into the description as a remaining time instead.
        if (status is Status.Completed && status.date != null && !status.date.isRelative()) {
            visible(dateContainer)
            date.setText(status.date.timeHandler.getDate(context, status.date.timestamp))
            time.setText(status.date.timeHandler.getTimeAndWeekDay(status.date.timestamp))

        } else {
            gone(dateContainer)
        }

        // The result is returned as a platform dialog for the caller to show; dismissCallback is
        // wired afterwards because the listeners were created before the dialog existed.
        var dialog = BaseBottomSheetDialog.Builder(context)
            .view(view)
            .build()

        dismissCallback = { dialog.dismiss() }
        return dialog
    }

    @Suppress("RemoveRedundantQualifierName")
    private fun getTitle(context: Context, status: NodeCompleteDialog.Status): String = when (status) {
        is NodeCompleteDialog.Status.Locked -> context.getString(R.string.common_trajectories_type_consecutive_hint_title_text)
        is NodeCompleteDialog.Status.ModuleCompleted -> when (status.status) {
            // FAILURE selects the failed title; every other StatusMaterial value is treated as
            // completed.
            StatusMaterial.FAILURE -> context.getString(R.string.common_trajectory_failed_text)
            else -> context.getString(R.string.common_trajectories_status_training_completed_title_text)
        }
        is NodeCompleteDialog.Status.Completed -> when (status.status) {
            is NodeCompleteDialog.Status.Completed.CompletedStatus.Success -> context.getString(R.string.common_trajectories_сompleting_the_lp_of_trajectories_title_text)
            is NodeCompleteDialog.Status.Completed.CompletedStatus.Failed -> context.getString(R.string.common_trajectories_passed_the_lp_of_trajectories_title_text)
        }
        is NodeCompleteDialog.Status.Error -> context.getString(R.string.common_trajectories_status_material_not_available_title_text)
    }

    @Suppress("RemoveRedundantQualifierName")
    private fun getDescription(context: Context, status: NodeCompleteDialog.Status): String = when (status) {
        is NodeCompleteDialog.Status.Locked -> context.getString(R.string.common_trajectories_type_consecutive_hint_discr_text)
        is NodeCompleteDialog.Status.ModuleCompleted -> when (status.status) {
            StatusMaterial.FAILURE -> ""
            else -> context.getString(R.string.common_trajectories_status_training_completed_discr_text)
        }
        is NodeCompleteDialog.Status.Completed -> {
            // A non-null date takes priority over Success or Failed: within a week the text
            // includes the value from getRelativeRemaningTime, otherwise a fixed text that goes
            // with the date row create shows.
            when {
                status.date != null -> {
                    if (status.date.isRelative()) {
                       context.getString(R.string.common_trajectories_сompleting_the_lp_of_trajectories_in_hour_text, status.date.timeHandler.getRelativeRemaningTime(status.date.timestamp))
                    } else {
                        context.getString(R.string.common_trajectories_сompleting_the_lp_of_trajectories_by_date_text)
                    }
                }
                else -> {
                    when (status.status) {
                        is NodeCompleteDialog.Status.Completed.CompletedStatus.Success -> context.getString(R.string.common_trajectories_сompleting_the_lp_of_trajectories_discr_text)
                        is NodeCompleteDialog.Status.Completed.CompletedStatus.Failed ->
                            if (status.status.retry) {
                                // A Failed node that allows retry gets the same text as Success;
                                // only Failed without retry gets the repeat text.
                                context.getString(R.string.common_trajectories_сompleting_the_lp_of_trajectories_discr_text)
                            } else {
                                context.getString(R.string.common_trajectories_lp_failed_repeat_text)
                            }
                    }
                }
            }
        }
        is NodeCompleteDialog.Status.Error -> context.getString(R.string.common_trajectories_status_material_not_available_discr_text)
    }

    @Suppress("RemoveRedundantQualifierName")
    protected fun getBtnConfirmText(context: Context, status: NodeCompleteDialog.Status): String = when (status) {
        is NodeCompleteDialog.Status.Error -> context.getString(R.string.common_support_button)
        is NodeCompleteDialog.Status.Locked -> ""
        is NodeCompleteDialog.Status.ModuleCompleted -> context.getString(R.string.common_finish_button)
        is NodeCompleteDialog.Status.Completed -> {
            // Any dated Completed shows the finish label; without a date only Failed with retry
            // offers to start training again, and the other two cases offer the next program.
            when {
                status.date != null -> {
                    context.getString(R.string.common_finish_button)
                }
                else -> {
                    when (status.status) {
                        is NodeCompleteDialog.Status.Completed.CompletedStatus.Success  -> context.getString(R.string.common_trajectories_lp_next_go_to_next_program_text)
                        is NodeCompleteDialog.Status.Completed.CompletedStatus.Failed ->
                            if (status.status.retry) {
                                context.getString(R.string.common_trajectories_move_start_training_button)
                            } else {
                                context.getString(R.string.common_trajectories_lp_next_go_to_next_program_text)
                            }
                    }
                }
            }
        }
    }

    /**
     * Returns a drawable resource id; Failed with retry reuses the frown icon of a failed module,
     * while Failed without retry gets the refresh icon.
     */
    private fun getIcon(status: Status): Int = when(status) {
        is Status.Error -> R.drawable.ic_alert_triangle_secondary_40
        is Status.Locked -> R.drawable.ic_alert_secondary_40
        is Status.ModuleCompleted -> when(status.status) {
            StatusMaterial.FAILURE -> R.drawable.ic_face_frown_secondary_40
            else -> R.drawable.ic_checked_bg_secondary_40
        }
        is Status.Completed -> {
            when (status.status) {
                is NodeCompleteDialog.Status.Completed.CompletedStatus.Success -> R.drawable.ic_hand_up_on_square_secondary_40
                is NodeCompleteDialog.Status.Completed.CompletedStatus.Failed ->
                    if (status.status.retry) {
                        R.drawable.ic_face_frown_secondary_40
                    } else {
                        R.drawable.ic_refresh_secondary_40
                    }
            }
        }
    }
}
