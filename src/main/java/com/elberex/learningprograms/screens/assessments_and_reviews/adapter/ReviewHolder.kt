/*
 * Fills one list row from a FeedbackAndMeta review, showing an avatar, a name, star rating, a
 * lowercased verbal label for the mark, a date line, the comment text and an actions control. When
 * the item is flagged hidden, the name and comment are replaced with placeholder strings and the
 * actions control is removed. Dates are formatted by an ElberexTimeHandler taken from the
 * application assembly. A tap on the actions control passes the currently bound item to the
 * presenter.
 */
package com.elberex.learningprograms.screens.assessments_and_reviews.adapter

import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.app.BaseApp
import com.elberex.core.providers.CommonResourcesStringProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.string
import com.elberex.learning_programs.R
import com.elberex.learningprograms.data.api.response.FeedbackAndMeta
import com.elberex.learningprograms.screens.assessments_and_reviews.AssessmentsAndReviewsPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder
import java.util.Locale

class ReviewHolder(
    view: View,
    presenter: AssessmentsAndReviewsPresenter
) :
    ScreenViewHolder<FeedbackAndMeta, AssessmentsAndReviewsPresenter>(view, presenter) {

    /**
     * In the shown code only STATUS_ACTIVE is compared, against feedback.status, to decide whether
     * a visible review's comment text is shown.
     */
    companion object {
        const val STATUS_ACTIVE = "active"
        const val STATUS_HIDDEN = "hidden_comment"
    }

    /**
     * Resolved once per holder from the application assembly and used for both the creation and
     * the edit dates.
     */
    private val timeHandler = BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)

    private val userAvatar: ElberexImageComponentView = itemView.findViewById(R.id.user_avatar)
    private val name: TextView = itemView.findViewById(R.id.user_name)
    private val rating: RatingBar = itemView.findViewById(R.id.rating)
    private val statusView: StatusTextView = itemView.findViewById(R.id.status)
    private val createdAt: TextView = itemView.findViewById(R.id.createdAt)
    private val comment: TextView = itemView.findViewById(R.id.comment)
    private val readFull: TextView = itemView.findViewById(R.id.read_full)
    private val actions: View = itemView.findViewById(R.id.actions)

    init {
        // The provider is set once here, before refreshState calls setStatus, so the status view
        // has it for every bind.
        statusView.setStringProvider(
            CommonResourcesStringProvider(itemView.context)
        )
        // Registered once, but actualData is read at click time, so the click reports whichever
        // item is bound then, and nothing is sent while it is null.
        actions.setOnClickListener {
            actualData?.let {
                presenter.onReviewActionsClick(it)
            }
        }
    }

    /**
     * Every read is null-safe; with null data the row gets the stub avatar, a null name, zero
     * stars and a date formatted from 0L.
     */
    override fun refreshState(actualData: FeedbackAndMeta?) {
        userAvatar.setPlaceholderRes(
            if (actualData?.isCurrentUser == true) {
                R.drawable.ic_avatar_dark
            } else {
                R.drawable.ic_avatar_stub
            }
        )
        userAvatar.setImage(actualData?.feedback?.image)
        val isHidden = actualData?.hidden == true
        if (isHidden) {
            name.text =
                string(com.elberex.core.R.string.common_ugc_complain_hidden_user_placeholder)
        } else {
            name.text = actualData?.feedback?.userName
        }
        // A mark of 4 gives 4.0 stars; a missing mark gives 0.
        rating.rating = actualData?.feedback?.mark?.toFloat() ?: 0f
        // Marks 1 to 5 each pick a label, for example 2 gives the bad-review text; no branch runs
        // for any other value.
        when (actualData?.feedback?.mark) {
            1 -> {
                statusView.text =
                    itemView.context.resources.getString(R.string.common_review_terrible_text)
                        .lowercase(Locale.getDefault())
            }
            2 -> {
                statusView.text =
                    itemView.context.resources.getString(R.string.common_review_bad_text)
                        .lowercase(Locale.getDefault())
            }
            3 -> {
                statusView.text =
                    itemView.context.resources.getString(R.string.common_review_ok_text)
                        .lowercase(Locale.getDefault())
            }
            4 -> {
                statusView.text =
                    itemView.context.resources.getString(R.string.common_review_good_text)
                        .lowercase(Locale.getDefault())
            }
            5 -> {
                statusView.text =
                    itemView.context.resources.getString(R.string.common_review_great_text)
                        .lowercase(Locale.getDefault())
            }
        }
        statusView.setStatus(StatusMaterial.CHECKED_NOT_ACTIVE)
        // Equal timestamps, both null included, mean the review was never edited, so the creation
        // date is shown; otherwise the edited flag, a comma and the update date are shown.
        if (actualData?.feedback?.createdAt == actualData?.feedback?.updatedAt) {
            createdAt.text =
                timeHandler.getDateWithYYYY(actualData?.feedback?.createdAt ?: 0L)
        } else {
            createdAt.text =
                string(R.string.common_review_edited_flag_text) + ", " +
                        timeHandler.getDateWithYYYY(actualData?.feedback?.updatedAt ?: 0L)
        }
        if (isHidden) {
            comment.text = string(com.elberex.core.R.string.common_ugc_complain_hidden_message_placeholder)
        } else {
            // The comment is shown only when the status equals STATUS_ACTIVE; any other status
            // clears the text.
            comment.text =
                if (actualData?.feedback?.status == STATUS_ACTIVE) actualData.feedback.comment else null
        }

        // The "read full" button is shown only for comments longer than seven lines
        comment.post {
            // Posting defers the check until layout, so lineCount reflects the rendered text: 7
            // lines hide the button, 8 show it.
            if (comment.lineCount <= 7) {
                readFull.visibility = View.GONE
            } else {
                readFull.visibility = View.VISIBLE
            }
        }
        readFull.setOnClickListener {
            // Lifts the line limit so the whole comment shows, and the button hides itself.
            comment.maxLines = Int.MAX_VALUE
            readFull.visibility = View.GONE
        }

        // Hidden reviews offer no actions.
        actions.visibility = if (isHidden) View.GONE else View.VISIBLE
    }
}
