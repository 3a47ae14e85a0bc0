/*
 * Renders one status row of the task details list: a status label with its indicator, the
 * reviewer's name and review date, and a markdown comment. bind narrows the item to
 * ItemModel.Status, calls setStatus, then fills or hides the reviewer block. It calls setComment
 * last, so the comment decides whether the comment block is finally shown. The about-task button
 * hands the holder itself to clickListener, which leaves it to the caller to work out which row
 * was tapped.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.view.View
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.commonresources.views.IndicatorComponentView
import com.elberex.core.lazyInject
import com.elberex.core.gone
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.string
import com.elberex.core.toMarkDown
import com.elberex.core.visible
import com.elberex.myteam.R
import com.elberex.myteam.data.models.ItemModel
import com.elberex.tasks.R as TasksR

internal class StatusViewHolder(
        view: View,
        val clickListener: (StatusViewHolder) -> Unit
) : EmptyViewHolder(view) {

    /**
     * Resolved through lazyInject on first access, which happens in bind when the review date is
     * formatted.
     */
    private val timeFormatter: ElberexTimeHandler by lazyInject()

    private val statusText: TextView = view.findViewById(R.id.status_text)
    /**
     * Holds the review date; setStatus hides it for "checking" and unknown statuses even though
     * bind still writes its text.
     */
    private val date: TextView = view.findViewById(R.id.reviewer_data)
    /**
     * Hidden once when the holder is created, and nothing here shows it again, so it stays hidden
     * across rebinds.
     */
    private val points: TextView = view.findViewById<TextView>(R.id.points).apply {
        isVisible = false
    }
    private val indicator: IndicatorComponentView = view.findViewById(R.id.indicator)

    private val commentContainer: View = view.findViewById(R.id.comment_layout)
    private val reviewerContainer: View = view.findViewById(R.id.reviewer_layout)
    private val reviewerName: TextView = view.findViewById(R.id.reviewer_name)
    private val commentTextView: ExpandableTextView = view.findViewById(R.id.comment_text)
    private val btnReadFull: TextView = view.findViewById(R.id.expand_button)
    private val btnAboutTask: TextView = view.findViewById(R.id.about_task)

    private var isExpandedComponent = false

    /**
     * Installed once per holder: the read-full button label swaps between the roll-up and
     * read-full strings from the tasks module as the comment expands or collapses.
     */
    init {
        commentTextView.onExpandListener = object : ExpandableTextView.OnExpandListener {
            override fun onExpand(textView: TextView, isExpanded: Boolean) {
                if (isExpanded) {
                    btnReadFull.text = itemView.context.getString(TasksR.string.common_roll_up_button)
                } else {
                    btnReadFull.text = itemView.context.getString(TasksR.string.common_review_read_full_button)
                }
            }
        }
    }

    override fun bind(item: ItemModel) {
        // Reset at the start of every bind because the holder is recycled; the read-full button
        // always starts hidden.
        btnReadFull.gone()
        isExpandedComponent = false
        (item as? ItemModel.Status)?.let { status ->
            setStatus(status.status)
            // Formatted before the reviewer check, but it reaches the screen only when a reviewer
            // is present.
            val dateComment = timeFormatter.getDateWithTimeFirst(itemView.context, status.date)
            status.reviewer?.let {
                // A deleted reviewer shows the deleted-user text whatever its name or type.
                if (it.isDeleted) {
                    reviewerName.text = itemView.context.getString(R.string.common_comments_user_deleted_text)
                } else {
                    // The branches are tried in order, so a non-empty name always wins, and an
                    // ADMIN named "Ann" shows "Ann". With an empty name, ADMIN and INTEGRATION get
                    // the administrator label, and every other type ends up with an empty label.
                    reviewerName.text = when {
                        it.name.isNotEmpty() -> it.name
                        it.type == ItemModel.Status.Reviewer.Type.ADMIN -> itemView.context.getString(R.string.badges_administrator_text)
                        it.type == ItemModel.Status.Reviewer.Type.INTEGRATION -> itemView.context.getString(R.string.badges_administrator_text)
                        it.type == ItemModel.Status.Reviewer.Type.MANAGER -> it.name
                        else -> ""
                    }
                }
                date.text = dateComment
                reviewerContainer.isVisible = true
                // Shown here, but setComment below hides it again when the comment is empty.
                commentContainer.isVisible = true
            } ?: run {
                // With no reviewer both blocks are hidden, and setComment below shows the comment
                // block again if the comment is non-empty.
                reviewerContainer.isGone = true
                commentContainer.isGone = true
            }
            setComment(status.comment)
            // Set again on each bind; the lambda passes the holder, not the item, so the event
            // refers to whichever row the holder shows at the time of the click.
            btnAboutTask.setOnClickListener {
                clickListener.invoke(this)
            }
        }
    }

    /**
     * Turns the raw status string into a label and an indicator state; only "completed", "failed"
     * and "rejected" show the date. For example, "checking" gives the under-check label, a hidden
     * date and CHECKING, while an unknown string gives an empty label and COMPLETED.
     */
    fun setStatus(status: String) {
        // Hidden first, so each branch only has to opt in to showing the date.
        date.gone()
        statusText.text = when (status) {
            "completed" -> {
                date.visible()
                itemView.context.string(R.string.common_accepted_status_text)
            }
            "failed" -> {
                date.visible()
                itemView.context.string(R.string.common_declined_status_text)
            }
            "rejected" -> {
                date.visible()
                itemView.context.string(R.string.common_needs_improvement_status_text)
            }
            "checking" -> {
                itemView.context.string(R.string.common_under_check_text)
            }
            else -> ""
        }
        indicator.setStatus(
                when (status) {
                    "completed" -> IndicatorComponentView.Status.COMPLETED
                    "failed" -> IndicatorComponentView.Status.FAILED
                    "rejected" -> IndicatorComponentView.Status.CHANGED
                    "checking" -> IndicatorComponentView.Status.CHECKING
                    else -> IndicatorComponentView.Status.COMPLETED
                }
        )
    }

    /**
     * An empty comment hides the whole block; otherwise the text is rendered as markdown through
     * toMarkDown.
     */
    fun setComment(comment: String) {
        if (comment.isNotEmpty()) {
            commentContainer.visible()
            commentTextView.toMarkDown(comment)
        } else {
            commentContainer.gone()
        }
    }
}
