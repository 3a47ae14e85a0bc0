/*
 * Shows a list of reviews as a header block, with the rating summary and the user's own rate or
 * edit controls, followed by one card per review. setItems replaces the whole list.
 * getItemViewType gives a header holder to each ReviewHeadModel and a review holder to every other
 * model, and each holder's onBind casts the model it receives. Binding the last position calls the
 * paging listener so that more reviews can be loaded. Clicks from both holder kinds go to the one
 * ClickListener passed to the adapter.
 */
package com.elberex.learningprograms.screens.reviews.review_list

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.app.BaseApp
import com.elberex.core.providers.CommonResourcesStringProvider
import com.elberex.core.services.OnDownScrollListener
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.ElberexButtonView
import com.elberex.learning_programs.R
import com.elberex.learningprograms.data.models.CommonReviewModel
import com.elberex.learningprograms.data.models.ReviewHeadModel
import com.elberex.learningprograms.data.models.ReviewModel
import java.util.Locale
import com.elberex.core.R as CoreR

class ReviewListAdapter(val paging: OnDownScrollListener, val listener: ClickListener) :
    RecyclerView.Adapter<ReviewListAdapter.CommonHolder>() {

    /**
     * Items in display order. Item count, view types and bound models all come from this list, so
     * any change made outside setItems needs a matching notify call.
     */
    val data = mutableListOf<CommonReviewModel>()

    fun setItems(data: List<CommonReviewModel>) {
        this.data.clear()
        this.data.addAll(data)
        // Redraws every row without diffing, so each visible holder binds again.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEAD -> {
                val view = layoutInflater.inflate(R.layout.item_assessments, parent, false)
                ReviewHeaderHolder(view, listener)
            }
            else -> {
                val view = layoutInflater.inflate(R.layout.item_review, parent, false)
                ReviewItemHolder(view, listener)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The view type follows the model class. For example, the list [head, review, review]
        // gives the types 0, 1, 1.
        return when (data[position]) {
            is ReviewHeadModel -> {
                TYPE_HEAD
            }
            else -> {
                TYPE_ITEM
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: CommonHolder, position: Int) {
        holder.onBind(data[position])
        // This runs every time the last position is bound, including rebinds when scrolling back
        // and a list of one item. The listener can therefore be called more than once for the same
        // end of the list.
        if (position == itemCount - 1) paging.onScrollIsDown()
    }


    companion object {
        const val TYPE_HEAD = 0
        const val TYPE_ITEM = 1
    }

    /**
     * onClick carries the star value from the header's rating bar, onEditCLick comes from the
     * change button, and onReviewActionsClick carries the ids of the review whose actions view was
     * tapped.
     */
    interface ClickListener {
        fun onClick(rating: Float)
        fun onEditCLick()
        fun onReviewActionsClick(entityId: Int, userId: Int)
    }

    class ReviewHeaderHolder(val view: View, val listener: ClickListener) : CommonHolder(view) {


        private val changeAction = view.findViewById<ConstraintLayout>(R.id.change_action)
        private val warningAction = view.findViewById<ConstraintLayout>(R.id.warning_action)
        private val warningText = view.findViewById<TextView>(R.id.warning_text)
        private val assessmentAction = view.findViewById<ConstraintLayout>(R.id.assessment_action)
        private val assessmentRatingBar = view.findViewById<RatingBar>(R.id.assessment_rating_bar)
        private val changeAssessment = view.findViewById<ElberexButtonView>(R.id.change_assessment)
        private val average = view.findViewById<TextView>(R.id.average)
        private val count = view.findViewById<TextView>(R.id.count)
        private val ratingAverage = view.findViewById<RatingBar>(R.id.rating_average)
        private val ratingFive = view.findViewById<ProgressBar>(R.id.rating_five)
        private val ratingFour = view.findViewById<ProgressBar>(R.id.rating_four)
        private val ratingThree = view.findViewById<ProgressBar>(R.id.rating_three)
        private val ratingTwo = view.findViewById<ProgressBar>(R.id.rating_two)
        private val ratingOne = view.findViewById<ProgressBar>(R.id.rating_one)

        @SuppressLint("SetTextI18n")
        override fun onBind(actualData: CommonReviewModel) {
            when (actualData) {
                is ReviewHeadModel -> {
                    warningText.text = view.context.getString(R.string.lm_trajectory_review_rate_hint_text)
                    // These are three separate ifs, not an else-if chain. If none matches, for
                    // example when feedback is unavailable and the user has not commented, the
                    // three blocks keep whatever visibility the layout or an earlier bind gave
                    // them. For example, passed, feedback available and not commented shows only
                    // the assessment block.
                    if (actualData.isPassedProgram && actualData.isFeedbackAvailable && !actualData.isUserCommented) {
                        changeAction.visibility = View.GONE
                        warningAction.visibility = View.GONE
                        assessmentAction.visibility = View.VISIBLE
                        // The fromUser flag is ignored, so any change of this bar's rating reaches
                        // listener.onClick.
                        assessmentRatingBar.setOnRatingBarChangeListener { _, rating, _ ->
                            listener.onClick(rating)
                        }
                    }
                    if (!actualData.isPassedProgram && actualData.isFeedbackAvailable) {
                        changeAction.visibility = View.GONE
                        warningAction.visibility = View.VISIBLE
                        assessmentAction.visibility = View.GONE
                    }
                    if (actualData.isPassedProgram && actualData.isUserCommented) {
                        changeAction.visibility = View.VISIBLE
                        warningAction.visibility = View.GONE
                        assessmentAction.visibility = View.GONE
                        changeAssessment.setOnClickListener {
                            listener.onEditCLick()
                        }
                    }

                    // The number is formatted with the default locale and then any dot is swapped
                    // for a comma. For example, 4.36 becomes "4.4" and then "4,4". In a locale
                    // that already uses a comma, the replace changes nothing.
                    average.text = String.format("%.1f", actualData.averageMark).replace(".", ",")
                    // The plural form is chosen by count, and the same count is then passed as the
                    // format argument.
                    count.text = String.format(itemView.context.resources.getQuantityString(R.plurals.common_review_d_ratings_text,actualData.count),actualData.count)
                    ratingAverage.rating = actualData.averageMark.toFloat()
                    // Each bar shows a star level's share of all ratings. allocation index 0 to 4
                    // maps to one to five stars, so the list needs at least five entries. For
                    // example, 3 five-star ratings out of 12 gives 100 * 3 / 12 = 25. With a count
                    // of zero and an empty level, 0f / 0 gives NaN, which toInt turns into 0.
                    ratingFive.progress = (100f * actualData.allocation[4].count / actualData.count).toInt()
                    ratingFour.progress = (100f * actualData.allocation[3].count / actualData.count).toInt()
                    ratingThree.progress = (100f * actualData.allocation[2].count / actualData.count).toInt()
                    ratingTwo.progress = (100f * actualData.allocation[1].count / actualData.count).toInt()
                    ratingOne.progress = (100f * actualData.allocation[0].count / actualData.count).toInt()
                }
            }
        }


    }

    class ReviewItemHolder(val view: View, val listener: ClickListener) : CommonHolder(view) {

        /**
         * The time handler is fetched from the application's assembly once, when the holder is
         * created, and is used for formatting dates.
         */
        private val timeHandler = BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)

        private val userAvatar = itemView.findViewById<ElberexImageComponentView>(R.id.user_avatar)
        private val name = itemView.findViewById<TextView>(R.id.user_name)
        private val rating = itemView.findViewById<RatingBar>(R.id.rating)
        private val statusView = itemView.findViewById<StatusTextView>(R.id.status)
        private val createdAt = itemView.findViewById<TextView>(R.id.createdAt)
        private val comment = itemView.findViewById<TextView>(R.id.comment)
        private val readFull = itemView.findViewById<TextView>(R.id.read_full)
        /**
         * This is read from the inflated layout before any expansion, so it holds the collapsed
         * limit that onBind restores.
         */
        private val collapsedMaxLines = comment.maxLines
        private val actions = itemView.findViewById<View>(R.id.actions)


        @SuppressLint("SetTextI18n")
        override fun onBind(actualData: CommonReviewModel) {
            // An item that is not a ReviewModel returns early and leaves the holder showing its
            // previous content.
            val review = actualData as? ReviewModel ?: return

            // A new string provider is made on each bind from the item view's context.
            statusView.stringProvider = CommonResourcesStringProvider(itemView.context)

            actions.setOnClickListener {
                listener.onReviewActionsClick(
                    entityId = review.entityId,
                    userId = review.userId
                )
            }

            // The current user's own review gets a different placeholder than other reviewers.
            userAvatar.setPlaceholderRes(
                if (review.isCurrentUser) R.drawable.ic_avatar_dark
                else R.drawable.ic_avatar_stub
            )
            userAvatar.setImage(review.image)

            if(review.isHided){
                name.text = itemView.context.resources.getString(CoreR.string.common_ugc_complain_hidden_user_placeholder)
            }else{
                name.text = review.userName
            }

            rating.rating = review.mark.toFloat()

            // A mark outside 1 to 5 matches no branch, so statusView keeps the text from an
            // earlier bind.
            when (review.mark) {
                1 -> statusView.text =
                    itemView.context.resources.getString(R.string.common_review_terrible_text).lowercase(Locale.getDefault())
                2 -> statusView.text =
                    itemView.context.resources.getString(R.string.common_review_bad_text).lowercase(Locale.getDefault())
                3 -> statusView.text =
                    itemView.context.resources.getString(R.string.common_review_ok_text).lowercase(Locale.getDefault())
                4 -> statusView.text =
                    itemView.context.resources.getString(R.string.common_review_good_text).lowercase(Locale.getDefault())
                5 -> statusView.text =
                    itemView.context.resources.getString(R.string.common_review_great_text).lowercase(Locale.getDefault())
            }

            statusView.status = StatusMaterial.CHECKED_NOT_ACTIVE

            // When the two timestamps are equal, only the creation date is shown. Otherwise the
            // edited label and the update date are shown, separated by a comma.
            if (review.createdAt == review.updatedAt) {
                createdAt.text = timeHandler.getDateWithYYYY(review.createdAt)
            } else {
                createdAt.text = "${itemView.context.resources.getString(R.string.common_review_edited_flag_text)}, ${timeHandler.getDateWithYYYY(review.updatedAt)}"
            }

            // Hidden reviews show a placeholder no matter what their status is. Visible reviews
            // show their text only when the status is exactly "active", and any other status
            // clears the comment.
            if(review.isHided){
                comment.text = itemView.context.resources.getString(CoreR.string.common_ugc_complain_hidden_message_placeholder)
            }else{
                if(review.status=="active"){
                    comment.text = review.comment
                }else{
                    comment.text = null
                }
            }

            comment.maxLines = collapsedMaxLines

            // The expand button is shown only for comments longer than seven lines
            comment.post {
                // The check runs in post, after the new text has been laid out, because lineCount
                // has no meaningful value before layout.
                if (comment.lineCount <= 7) {
                    readFull.visibility = View.GONE
                } else {
                    readFull.visibility = View.VISIBLE
                }
            }

            readFull.setOnClickListener {
                // Expanding removes the line limit on this recycled view. onBind restores
                // maxLines, so a later item bound to the same holder starts collapsed.
                comment.maxLines = Int.MAX_VALUE
                readFull.visibility = View.GONE
            }

            // Hiding the actions view for hidden reviews stops onReviewActionsClick from firing
            // for them.
            if(review.isHided){
                actions.visibility = View.GONE
            }else{
                actions.visibility = View.VISIBLE
            }
        }

    }

    /**
     * This is the base holder for both view types. Its onBind does nothing, so a subclass that
     * does not override it shows only its inflated layout.
     */
    open class CommonHolder(view: View) : RecyclerView.ViewHolder(view) {

        open fun onBind(actualData: CommonReviewModel) {

        }

    }
}
