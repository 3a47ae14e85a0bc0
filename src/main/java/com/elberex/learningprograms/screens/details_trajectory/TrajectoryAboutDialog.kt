/*
 * Builds the bottom-sheet dialog that shows details of one learning item from a LearningItemModel:
 * title, deadline, required flag, points, rating, description and tags. create inflates the layout
 * and fills each view, hiding sections whose data is null, false or empty. It then wraps the view
 * in a closable BaseBottomSheetDialog. The close button reaches that dialog through a lambda that
 * is assigned only after build.
 */
package com.elberex.learningprograms.screens.details_trajectory

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.elberex.common_utils.notification.Dialog
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.providers.DeadlineProvider
import com.elberex.core.view.Alignment
import com.elberex.core.view.flowlayoutmanager.FlowLayoutManager
import com.elberex.core.gone
import com.elberex.core.quantityString
import com.elberex.core.toHtml
import com.elberex.core.toMarkDown
import com.elberex.core.visible
import com.elberex.learning_programs.R
import com.elberex.learningprograms.data.models.LearningItemModel

/**
 * Each call to create inflates a new view from data; deadline text comes from
 * deadlineStringProvider, and tapping the ratings link calls onReviewsClickListener.
 */
class TrajectoryAboutDialog(
    private val deadlineStringProvider: DeadlineProvider.StatusStringProvider,
    private val data: LearningItemModel,
    private val onReviewsClickListener: () -> Unit
) : Dialog() {
    override fun create(context: Context): android.app.Dialog {
        // Assigned once the dialog is built, so the close button can dismiss it
        var dismissListener: (() -> Unit)? = null
        val view = View.inflate(context, R.layout.dialog_trajectory_description, null)
        val close = view.findViewById<View>(R.id.btn_close)

        val title = view.findViewById<TextView>(R.id.title)

        val takeToDate = view.findViewById<StatusTextView>(R.id.take_to_date)
        val canAward = view.findViewById<TextView>(R.id.can_award)
        val markContainer = view.findViewById<View>(R.id.mark_container)
        val mark = view.findViewById<TextView>(R.id.mark)
        val markDivider = view.findViewById<View>(R.id.mark_divider)
        val markLink = view.findViewById<TextView>(R.id.mark_link)

        val required = view.findViewById<TextView>(R.id.required)
        val description = view.findViewById<TextView>(R.id.description)
        val descriptionContainer = view.findViewById<View>(R.id.description_container)

        val tags = view.findViewById<RecyclerView>(R.id.tags_list)

        val adapter = TagsAdapter(data.tags)


        // A null deadline hides the date row; otherwise the provider turns status and time into
        // text, and the same status styles the StatusTextView.
        if (data.deadline != null) {
            takeToDate.text =
                deadlineStringProvider.getText(data.deadline.status, data.deadline.time)
            takeToDate.setStatus(data.deadline.status)
            takeToDate.visible()
        } else {
            takeToDate.gone()
        }
        if (data.isRequired) {
            required.visible()
        } else {
            required.gone()
        }

        // points.max both picks the plural form and fills the number, so a max of 1 and a max of
        // 10 can read differently.
        if (data.points != null) {
            canAward.text = context.quantityString(
                R.plurals.lj_can_get_points_text,
                data.points.max,
                data.points.max
            )
            canAward.visible()
        } else {
            canAward.gone()
        }
        if (data.inRating) {
            markContainer.visible()
            // With 5 or fewer marks the divider is hidden and a fixed few-ratings text shows, with
            // no mark value and no click handler; with 6 the mark appears and the link reads as a
            // clickable plural count.
            if (data.markCount <= 5) {
                markDivider.gone()
                markLink.text =
                    context.getText(R.string.common_review_few_ratings_text)
            } else {
                markLink.setTextColor(ContextCompat.getColor(context, R.color.link))
                mark.text = data.mark.toString()
                // The count is wrapped in <u> and converted with toHtml so the link renders
                // underlined.
                markLink.text = String.format(
                    "<u>%s</u>",
                    context.quantityString(
                        R.plurals.common_review_d_ratings_text,
                        data.markCount,
                        data.markCount
                    )
                ).toHtml()
                markLink.setOnClickListener {
                    onReviewsClickListener()
                }
            }
        } else {
            markContainer.gone()
        }

        // Safe call: dismissListener is null until the dialog is built below.
        close.setOnClickListener {
            dismissListener?.invoke()
        }

        title.text = data.name

        // An empty description hides its whole container; otherwise the text is rendered as
        // markdown.
        if (data.description.isEmpty()) {
            descriptionContainer.gone()
        } else {
            description.toMarkDown(data.description)
            descriptionContainer.visible()
        }
        // Tags flow left-aligned across rows, and auto-measure lets the list size itself to its
        // content.
        val manager = FlowLayoutManager()
        manager.apply {
            alignment = Alignment.LEFT
            isAutoMeasureEnabled = true
        }
        tags.layoutManager = manager
        tags.adapter = adapter
        return BaseBottomSheetDialog
            .Builder(context)
            .closable(true)
            .view(view)
            .build()
            .also {
                // Captures the built dialog so the close button can dismiss it.
                dismissListener = { it.dismiss() }
            }
    }
}
