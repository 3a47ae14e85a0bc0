/*
 * Base view holder for task form fields. It shows a field's review comments in a nested list and
 * builds field titles that carry a red required marker. updateReview fills the nested
 * CommentAdapter from a field review, or hides the list when there is no review. Subclasses call
 * formatTitle when binding. CommentAdapter records which comment ids are expanded so a recycled
 * row gets back its label state. When a comment collapses, CommentHolder reports it up through the
 * adapter, and this holder is passed to the onCommentCollapseClick given by its owner.
 */
package com.elberex.tasks.screens.process.adapter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.setImage
import com.elberex.core.string
import com.elberex.tasks.R
import com.elberex.tasks.screens.process.data.model.TaskDetailsUiModel
import kotlin.math.min

abstract class FieldViewHolder(
        view: View,
        timeHandler: ElberexTimeHandler,
        onCommentCollapseClick: (FieldViewHolder) -> Unit = {}
) : RecyclerView.ViewHolder(view) {

    // A non-breaking space plus an asterisk, with both characters (range 0 to 2) coloured with
    // R.color.wrong. The non-breaking space keeps the asterisk on the same line as the last word
    // of the name. It is built once per holder and appended by formatTitle on each call.
    private val requiredSpan = SpannableStringBuilder.valueOf("\u00A0*")
            .apply {
                setSpan(ForegroundColorSpan(ContextCompat.getColor(view.context, R.color.wrong)),
                        0,
                        2,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
            }

    // Nullable because a layout may not contain comments_list. Every use goes through a safe call,
    // so updateReview has no visible effect for such layouts.
    private val commentsList: RecyclerView? = itemView.findViewById(R.id.comments_list)

    // Any collapse inside the comment list passes this outer holder to onCommentCollapseClick. By
    // default that callback does nothing.
    private val commentAdapter = CommentAdapter(timeHandler) {
        onCommentCollapseClick(this)
    }

    init {
        commentsList?.adapter = commentAdapter
        commentsList?.layoutManager = LinearLayoutManager(itemView.context)
    }

    // A null review only hides the list and keeps the previous comments in the adapter. A non-null
    // review replaces the comments and shows the list, even when the comment list is empty.
    fun updateReview(review: TaskDetailsUiModel.Review.FieldReview?) {
        if (review != null) {
            commentAdapter.setItems(review.comments)
            commentsList?.visibility = View.VISIBLE
        } else {
            commentsList?.visibility = View.GONE
        }
    }

    // For a required field, a new builder holds the name followed by the red marker, so "Phone"
    // shows as "Phone *". For a field that is not required, the plain name is returned unchanged.
    protected fun formatTitle(name: String, required: Boolean): CharSequence {
        return if (required) {
            SpannableStringBuilder(name).append(requiredSpan)
        } else {
            name
        }
    }

    class CommentAdapter(
            private val timeHandler: ElberexTimeHandler,
            private val onExpandComment: () -> Unit
    ) : RecyclerView.Adapter<CommentAdapter.CommentHolder>() {
        private val items = mutableListOf<TaskDetailsUiModel.Review.Comment>()

        /**
         * Expanded state is keyed by comment id, not by row position, so it stays with a comment
         * across recycling and setItems. setItems never clears it.
         */
        private val expandedIds = mutableListOf<Int>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentHolder =
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_task_comment, parent, false)
                        .let {
                            // The row is resolved through bindingAdapterPosition when the event
                            // fires, not when the holder is created. The expanded state is then
                            // recorded by that comment's id.
                            CommentHolder(it, timeHandler) { holder, expanded ->
                                val item = getItem(holder.bindingAdapterPosition)
                                val id = item.id
                                if (expanded) {
                                    expandedIds += id
                                } else {
                                    expandedIds -= id
                                }
                                // Only a collapse (expanded == false) reaches the adapter-level
                                // callback; expanding only updates expandedIds.
                                if (!expanded) {
                                    onExpandComment()
                                }
                            }
                        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: CommentHolder, position: Int) {
            val item = getItem(position)
            holder.bind(item, expandedIds.contains(item.id))
        }

        fun getItem(position: Int): TaskDetailsUiModel.Review.Comment =
                items[position]

        /**
         * size and diff must be computed before items is replaced. The shared prefix is reported
         * as changed, and the tail as inserted or removed. With 3 old and 5 new comments: 0..2
         * changed and 2 inserted at 3. With 5 old and 2 new: 0..1 changed and 3 removed at 2.
         */
        fun setItems(comments: List<TaskDetailsUiModel.Review.Comment>) {
            val diff = comments.size - items.size

            val size = min(comments.size, items.size)
            items.clear()
            items.addAll(comments)
            notifyItemRangeChanged(0, size)
            if (diff > 0) {
                notifyItemRangeInserted(size, diff)
            } else if (diff < 0) {
                notifyItemRangeRemoved(size, -diff)
            }
        }

        class CommentHolder(
                view: View,
                private val timeHandler: ElberexTimeHandler,
                private val onExpandComment: (CommentHolder, Boolean) -> Unit
        ) : RecyclerView.ViewHolder(view) {
            private val imageView: ImageView = view.findViewById(R.id.user_image)
            private val nameView: TextView = view.findViewById(R.id.user_name)
            private val typeView: TextView = view.findViewById(R.id.user_type)
            private val commentView: ExpandableTextView = view.findViewById(R.id.user_comment_layout)
            private val commentExpandView: TextView = view.findViewById(R.id.expand_button)
            private val dateView: TextView = view.findViewById(R.id.date)

            init {
                // The adapter learns the new state first, then the button label is switched to
                // match it.
                commentView.setOnExpandListener(object : ExpandableTextView.OnExpandListener {
                    override fun onExpand(textView: TextView, isExpanded: Boolean) {
                        onExpandComment(this@CommentHolder, isExpanded)
                        updateExpandText(isExpanded)
                    }
                })
            }

            /**
             * Fills name, role, avatar and placeholder according to the user type, then sets the
             * text and date. The expand label comes from the stored isExpanded passed by the
             * adapter.
             */
            fun bind(item: TaskDetailsUiModel.Review.Comment, isExpanded: Boolean) {
                when(item.user.type) {
                    TaskDetailsUiModel.Review.User.Type.TypeAdmin -> {
                        // An admin with an empty name falls back to the administrator text, so the
                        // name and the role show the same string.
                        val name = item.user.name.ifEmpty { itemView.context.getString(R.string.tasks_verifying_administrator_text) }
                        nameView.text = name
                        typeView.setText(R.string.tasks_verifying_administrator_text)
                        imageView.setImage(item.user.avatar, R.drawable.ic_avatar_stub)
                    }
                    TaskDetailsUiModel.Review.User.Type.TypeManager -> {
                        nameView.text = item.user.name
                        typeView.setText(R.string.tasks_verifying_manager_text)
                        imageView.setImage(item.user.avatar, R.drawable.ic_avatar_stub)
                    }
                    // For a deleted user the role line is set to an empty string.
                    TaskDetailsUiModel.Review.User.Type.TypeDeleted -> {
                        nameView.setText(itemView.context.string(R.string.common_comments_user_deleted_text))
                        typeView.text = ""
                        imageView.setImage(item.user.avatar, R.drawable.ic_avatar_stub)
                    }
                    // Integration users are labelled with the administrator role and use
                    // sh_support_avatar as the placeholder.
                    TaskDetailsUiModel.Review.User.Type.TypeIntegration -> {
                        nameView.setText(itemView.context.string(R.string.tasks_verifying_integration_text))
                        typeView.setText(itemView.context.string(R.string.tasks_verifying_administrator_text))
                        imageView.setImage(item.user.avatar, R.drawable.sh_support_avatar)
                    }
                }
                commentView.setText(item.text)
                dateView.text = timeHandler.getDateWithTimeFirstShortMonth(itemView.context, item.date)

                updateExpandText(isExpanded)
            }

            /**
             * The label reads roll-up while the comment is expanded and read-full while it is
             * collapsed.
             */
            private fun updateExpandText(isExpanded: Boolean) {
                if (isExpanded) {
                    commentExpandView.text = itemView.context.getString(R.string.common_roll_up_button)
                } else {
                    commentExpandView.text = itemView.context.getString(R.string.common_review_read_full_button)
                }
            }
        }
    }
}
