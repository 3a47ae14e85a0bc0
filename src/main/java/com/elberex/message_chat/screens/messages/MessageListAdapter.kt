/*
 * Renders paged chat messages as cards in a RecyclerView. Pages from the paging source are
 * flattened into one ordered list. Each MessageViewHolder reports taps as Action values, and the
 * adapter resolves them to the current item and position before calling its listener. A full bind
 * redraws every part of the card, while an IsLikedPayload redraws only the like counter.
 * updateItem swaps a single message by id.
 */
package com.elberex.message_chat.screens.messages

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.elberex.core.paging.PagedAdapter
import com.elberex.core.paging.PagedSource
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.setImage
import com.elberex.core.toMarkDown
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.message_chat.R
import com.elberex.message_chat.data.model.MessageModel
import com.google.android.flexbox.FlexboxLayout

class MessageListAdapter(
    private val timeHandler: ElberexTimeHandler,
    private val listener: (MessageListAdapter, MessageViewHolder.Action, MessageModel, position: Int) -> Unit
) : PagedAdapter<Int, MessageModel, MessageListAdapter.MessageViewHolder>(MessageDiffCallback()) {

    /**
     * When this arrives as a bind payload, only the like view is redrawn and the rest of the card
     * is left as it is.
     */
    class IsLikedPayload(val count: Int, val isLiked: Boolean)

    class MessageViewHolder(
        view: View,
        private val timeHandler: ElberexTimeHandler,
        private val onClickListener: (MessageViewHolder, Action) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        /**
         * Each kind of tap the holder can report. Only OnTagClick carries data: the tag that was
         * tapped.
         */
        sealed class Action {
            class OnTagClick(val tag: TagModel) : Action()
            class OnItemClick : Action()
            class OnLikeClick : Action()
            class OnCommentsClick : Action()
            class OnReadClick : Action()
        }

        private val layoutInflater: LayoutInflater = LayoutInflater.from(itemView.context)

        private val content: View = view.findViewById(R.id.content)
        private val imageLayout: View = view.findViewById(R.id.image_layout)
        private val image: ImageView = view.findViewById(R.id.image)
        private val date: TextView = view.findViewById(R.id.user_description)
        val description: TextView = view.findViewById(R.id.description)
        private val comments: TextView = view.findViewById(R.id.comments)
        private val likes: TextView = view.findViewById(R.id.likes)
        private val userTitle: TextView = view.findViewById(R.id.user_title)
        private val userImage: ImageView = view.findViewById(R.id.user_image)
        private val tagsList: FlexboxLayout = view.findViewById(R.id.card_tags_list)
        private val readArticleBtn: ElberexButtonView = view.findViewById(R.id.read_article_btn)

        /**
         * Listeners are attached once per holder, not on each bind. They pass the holder itself so
         * the adapter can look up whichever item is bound to it at tap time.
         */
        init {
            comments.setOnClickListener { onClickListener(this, Action.OnCommentsClick()) }
            likes.setOnClickListener { onClickListener(this, Action.OnLikeClick()) }
            readArticleBtn.setOnClickListener { onClickListener(this, Action.OnReadClick()) }
            content.setOnClickListener { onClickListener(this, Action.OnItemClick()) }
            description.setOnClickListener { onClickListener(this, Action.OnItemClick()) }
        }

        /**
         * Each optional part is set to VISIBLE or GONE in both branches. Holders are recycled, so
         * a part hidden for one message must be shown again for the next.
         */
        fun bind(item: MessageModel) {
            if (item.image != null) {
                imageLayout.visibility = View.VISIBLE
                image.setImage(item.image)
            } else imageLayout.visibility = View.GONE
            date.text =
                timeHandler.getDateWithInTime(itemView.context, item.sendDate)

            description.toMarkDown(item.text)
            // An empty sender name shows the administrator label instead.
            userTitle.text =
                item.user.name.ifEmpty { itemView.resources.getText(R.string.messages_sender_administrator_text) }
            userImage.setImage(
                item.user.image,
                R.drawable.sh_support_avatar
            )

            if (item.article != null) {
                readArticleBtn.visibility = View.VISIBLE
            } else readArticleBtn.visibility = View.GONE

            if (item.tags.isEmpty()) {
                tagsList.visibility = View.GONE
            } else {
                // Tag views from the message this holder showed before are removed before new ones
                // are added. When a message has no tags, old views are only hidden.
                tagsList.removeAllViews()
                item.tags.forEach { tag ->
                    layoutInflater.inflate(
                        R.layout.item_tag,
                        tagsList,
                        false
                    )
                        .apply {
                            findViewById<TextView>(R.id.tags_title).text = tag.name
                            setOnClickListener { onClickListener(this@MessageViewHolder, Action.OnTagClick(tag)) }
                            tagsList.addView(this)

                        }
                }
                tagsList.visibility = View.VISIBLE
            }

            setLiked(item.likes.likeCount, item.likes.isLiked)

            // The counter splits old and new comments. With commentCount 10 and newCommentCount 3
            // it reads "7 + 3", and the "+ 3" is tinted. With 3 and 3 it reads only "+ 3". With 0
            // and 0 it shows the discuss text.
            if (item.comments != null) {
                val spannable = SpannableStringBuilder()
                val count =
                    item.comments.commentCount - item.comments.newCommentCount
                if (count > 0) {
                    spannable.append("$count ")
                }
                if (item.comments.newCommentCount > 0) {
                    spannable.append(
                        "+ ${item.comments.newCommentCount}",
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.not_started
                            )
                        ),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                if (spannable.isEmpty()) {
                    spannable.append(itemView.context.getString(R.string.common_discuss_text))
                }
                comments.text = spannable
                // The selected state marks whether the current user has commented.
                comments.isSelected = item.comments.isCommented
                comments.visibility = View.VISIBLE
            } else {
                comments.visibility = View.GONE
            }

        }

        /**
         * A count of 0 shows no number, only the selected or unselected icon state. A count of 5
         * shows "5".
         */
        fun setLiked(count: Int, isLiked: Boolean) {
            likes.isSelected = isLiked
            likes.text = if (count > 0) count.toString() else ""
        }
    }


    /**
     * The position is read when the tap happens, not when the holder is bound, so it follows
     * inserts and moves. A tap whose position has no item is dropped.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder =
        MessageViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_message_component, parent, false),
            timeHandler
        ) { viewHolder, action ->
            val position = viewHolder.bindingAdapterPosition
            getItem(position)?.let {
                listener(this, action, it, position)
            }
        }

    override fun onViewAttachedToWindow(holder: MessageViewHolder) {
        // Toggle the enabled state to refresh the description view after it is reattached
        holder.description.apply {
            isEnabled = false
            isEnabled = true
        }
        super.onViewAttachedToWindow(holder)
    }

    /**
     * A null item leaves the holder unbound.
     */
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        getItem(position)?.let(holder::bind)
    }

    override fun onBindViewHolder(
        holder: MessageViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Any non-empty payload list skips the full bind. Only IsLikedPayload entries are applied,
        // and others are ignored. An empty list leaves the full bind to super.
        if (payloads.isNotEmpty()) {
            payloads.forEach {
                when (it) {
                    is IsLikedPayload -> holder.setLiked(it.count, it.isLiked)
                }
            }
            return
        }
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * Pages are ordered by their Int key before concatenation. For example, {2: [c], 1: [a, b]}
     * gives [a, b, c], whatever order the map held.
     */
    override fun getListFromPage(page: PagedSource.ResultPage<Int, MessageModel>): List<MessageModel> =
        page.pages.toSortedMap().values.fold(mutableListOf()) { acc, pageList ->
            acc.addAll(pageList.items)
            acc
        }

    /**
     * Expects a message with the same id to be in the list. An equal item is only redrawn in
     * place. A changed one replaces the old entry, and the new list is submitted with
     * onCommitCallback.
     */
    fun updateItem(item: MessageModel, onCommitCallback: () -> Unit = {}) {
        val items = getItems().toMutableList()
        val i = items.indexOfFirst { it.id == item.id }
        if (items[i] == item) {
            notifyItemChanged(i)
        } else {
            items[i] = item
            setItems(items, onCommitCallback)
        }
    }

}
