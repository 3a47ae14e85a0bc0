package com.elberex.message_chat.screens.news_feed.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.gone
import com.elberex.core.services.OnDownScrollListener
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.visible
import com.elberex.core.view.image.ImageLoader
import com.elberex.message_chat.R
import com.elberex.message_chat.screens.news_feed.NewsFeedPresenter

/**
 * The rows of the news feed. Binding the last row asks [scrollListener] for the next page; a new
 * item is reported as seen once it is shown. Likes change the row at once when the server took
 * them; the poll takes one vote.
 */
class NewsFeedAdapter(
    private val presenter: NewsFeedPresenter,
    private val timeHandler: ElberexTimeHandler,
    private val scrollListener: OnDownScrollListener
) : RecyclerView.Adapter<NewsFeedAdapter.NewsHolder>() {

    val items = mutableListOf<NewsDisplayItem>()
    private val reportedNew = mutableSetOf<Int>()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsHolder =
        NewsHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_news, parent, false))

    override fun onBindViewHolder(holder: NewsHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
        if (item.isNew && reportedNew.add(item.id)) presenter.saveNotNewIds(listOf(item.id))
        if (position == items.size - 1) scrollListener.onScrollIsDown()
    }

    inner class NewsHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val author: TextView = view.findViewById(R.id.user_title)
        private val date: TextView = view.findViewById(R.id.user_description)
        private val text: TextView = view.findViewById(R.id.description)
        private val image: ImageView = view.findViewById(R.id.image)
        private val file: TextView = view.findViewById(R.id.file)
        private val question: TextView = view.findViewById(R.id.survey_question)
        private val answers: LinearLayout = view.findViewById(R.id.survey_answers)
        private val likes: TextView = view.findViewById(R.id.likes)
        private val comments: TextView = view.findViewById(R.id.comments)
        private val views: TextView = view.findViewById(R.id.views)
        private val edit: View = view.findViewById(R.id.edit)
        private val remove: View = view.findViewById(R.id.remove)

        fun bind(item: NewsDisplayItem) {
            val context = itemView.context
            author.text = item.user.name
            date.text = timeHandler.getDateWithTime(item.createdAt.toInt()) +
                (item.editedAt?.let { " · " + context.getString(R.string.chat_news_edited_text) } ?: "")
            text.text = item.body.text
            text.maxLines = if (item.isExpanded) Int.MAX_VALUE else COLLAPSED_LINES
            text.setOnClickListener {
                item.isExpanded = !item.isExpanded
                if (item.isExpanded) presenter.onExpandCardClick() else presenter.onCollapceCardClick()
                notifyItemChanged(bindingAdapterPosition)
            }
            item.image?.let { picture ->
                image.visible()
                ImageLoader.load(image, picture.url) { image.setImageResource(R.drawable.ic_stub_wide_material_component) }
                image.setOnClickListener { presenter.onShowImageClick(picture) }
            } ?: image.gone()
            item.file?.let { document ->
                file.visible()
                file.text = document.displayName
                file.setOnClickListener { presenter.onFileItemClick(document) }
            } ?: file.gone()
            bindSurvey(item)
            likes.text = item.likes.toString()
            likes.isSelected = item.isLiked
            likes.setOnClickListener {
                presenter.onLikeClick(item.id) {
                    item.isLiked = !item.isLiked
                    item.likes += if (item.isLiked) 1 else -1
                    notifyItemChanged(bindingAdapterPosition)
                }
            }
            if (item.body.settings?.commentsEnabled != false) {
                comments.visible()
                comments.text = if (item.newComments > 0) "${item.comments} (+${item.newComments})" else item.comments.toString()
                comments.setOnClickListener { presenter.onCommentClick(item.id, bindingAdapterPosition, item.newComments > 0) }
            } else comments.gone()
            views.text = item.views.toString()
            edit.visibility = if (item.isMine) View.VISIBLE else View.GONE
            remove.visibility = edit.visibility
            edit.setOnClickListener { presenter.onEditItemClick(item.id, bindingAdapterPosition) }
            remove.setOnClickListener { presenter.onRemoveItemClick(bindingAdapterPosition, item.id) }
        }

        /** Each answer with its votes; before the caller votes, tapping one votes for it. */
        private fun bindSurvey(item: NewsDisplayItem) {
            val survey = item.body.survey?.takeIf { !it.isEmpty() }
            answers.removeAllViews()
            if (survey == null) {
                question.gone()
                answers.gone()
                return
            }
            question.visible()
            answers.visible()
            question.text = survey.question
            survey.items.orEmpty().forEach { answer ->
                val row = LayoutInflater.from(itemView.context).inflate(R.layout.item_news_survey_answer, answers, false) as TextView
                row.text = if (item.isSurveyVoted) {
                    itemView.context.getString(R.string.chat_news_survey_answer_votes, answer.text, answer.votes, item.surveyVotes)
                } else answer.text
                row.isSelected = answer.isVoted
                if (!item.isSurveyVoted) {
                    row.setOnClickListener { presenter.onSurveyAnswerClick(item, answer.id, bindingAdapterPosition) }
                }
                answers.addView(row)
            }
        }
    }

    private companion object {
        const val COLLAPSED_LINES = 6
    }
}
