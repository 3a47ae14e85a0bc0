/*
 * Binds one task row from the components of a ComponentData: time, description, a localized status
 * label, a points badge, a comment marker and a status indicator. The status string from
 * IndicatorComponent decides the label, the points style and the default indicator. A
 * HasStatusChangedComponent overrides that indicator. The click listener is attached once at
 * construction and passes along whatever data the holder holds at tap time.
 */
package com.elberex.tasks.screens.history_tasks.adapter

import android.view.View
import android.widget.TextView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.IndicatorComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.HasCommentComponent
import com.elberex.core.data.HasStatusChangedComponent
import com.elberex.core.data.IndicatorComponent
import com.elberex.core.data.PointsFromMaxPointsComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.quantityString
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.string
import com.elberex.tasks.R

class TaskHolder(
    itemView: View,
    clickListener: OnComponentClickListener
) : ComponentHolder(itemView) {

    private val timeHandler = BaseApp.getApplication()
        .assembly
        .getInstance(ElberexTimeHandler::class.java)

    private val status: TextView = itemView.findViewById(R.id.title)
    private val indicator: IndicatorComponentView = itemView.findViewById(R.id.status)
    private val taskName: TextView = itemView.findViewById(R.id.description)
    private val time: TextView = itemView.findViewById(R.id.time)
    private val comment: TextView = itemView.findViewById(R.id.comment)
    private val points: StatusTextView = itemView.findViewById(R.id.points)

    init {
        // The comment label is fixed text, so it is set once here; refreshState only shows or
        // hides it.
        comment.text = string(itemView.context, R.string.achievements_comment_text)
        itemView.setOnClickListener {
            // Reads actualData when the tap happens, not when the holder is built, so a reused
            // holder reports its current row.
            clickListener.onComponentClick(actualData as ComponentData)
        }
    }

    override fun refreshState(actualData: ComponentData?) {
        actualData?.let { data ->
            time.text = timeHandler.getFormattedTime(
                (data.data[TimestampComponent::class.java] as? TimestampComponent)?.timeMs ?: 0
            )

            taskName.text = (data.data[DescriptionComponent::class.java] as? DescriptionComponent)
                ?.description

            val status = (data.data[IndicatorComponent::class.java] as? IndicatorComponent)?.status

            // Any status other than the four known strings, including a missing one, gets an empty
            // label.
            this.status.text = when (status) {
                "completed" ->
                    string(itemView.context, R.string.common_accepted_status_text)
                "rejected" ->
                    string(itemView.context, R.string.common_needs_improvement_status_text)
                "checking" ->
                    string(itemView.context, R.string.common_under_check_text)
                "failed" ->
                    string(itemView.context, R.string.common_declined_status_text)
                else ->
                    ""
            }

            val pointFromMax =
                (data.data[PointsFromMaxPointsComponent::class.java] as? PointsFromMaxPointsComponent)
            val isCompleted = status == "completed"

            // A missing points component hides the badge. A completed task with earnPoints 0 also
            // hides it. A completed task with earnPoints 5 shows 5 in SUCCESS style. Any other
            // status with maxPoints 10 shows 10 in ASSIGNED style. Each branch sets visibility, so
            // a reused row never keeps an old state.
            points.apply {
                when {
                    pointFromMax == null -> visibility = View.GONE
                    isCompleted && pointFromMax.earnPoints == 0 -> visibility = View.GONE
                    else -> {
                        val pointsAmount = if (isCompleted) pointFromMax.earnPoints
                        else pointFromMax.maxPoints
                        text = quantityString(
                            R.plurals.common_point_number_text,
                            pointsAmount,
                            pointsAmount
                        )
                        if (isCompleted) setStatus(StatusMaterial.SUCCESS) else setStatus(StatusMaterial.ASSIGNED)
                        visibility = View.VISIBLE
                    }
                }
            }

            // Only the presence of the component decides visibility; its contents are not read.
            if (data.data[HasCommentComponent::class.java] is HasCommentComponent) {
                comment.visibility = View.VISIBLE
            } else {
                comment.visibility = View.GONE
            }

            // The status-changed marker wins over the status. Without it, rejected also maps to
            // CHANGED, and an unknown or missing status falls back to COMPLETED.
            if (data.data[HasStatusChangedComponent::class.java] is HasStatusChangedComponent) {
                indicator.setStatus(IndicatorComponentView.Status.CHANGED)
            } else {
                indicator.setStatus(
                    when (status) {
                        "completed" -> IndicatorComponentView.Status.COMPLETED
                        "rejected" -> IndicatorComponentView.Status.CHANGED
                        "checking" -> IndicatorComponentView.Status.CHECKING
                        "failed" -> IndicatorComponentView.Status.FAILED
                        else -> IndicatorComponentView.Status.COMPLETED
                    }
                )
            }
        }
    }
}
