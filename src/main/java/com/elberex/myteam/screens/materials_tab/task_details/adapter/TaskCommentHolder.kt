/*
 * Renders one reviewer comment in a list: the author's name, role label and avatar chosen by user
 * type, a send time, expandable markdown text and a delete action. bind stores the model so the
 * expand listener can write the expanded flag back into it, and the next bind restores that flag.
 * Events leave through holderListener as (holder, type): 0 when a comment collapses, and
 * TaskCommentsAdapter.TypeDelete from the popup menu.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.core.gone
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.setImage
import com.elberex.core.string
import com.elberex.core.toModel
import com.elberex.core.toSimpleMarkDown
import com.elberex.core.view.CustomPopupMenuBuilder
import com.elberex.core.visible
import com.elberex.myteam.R
import com.elberex.myteam.data.models.ItemModel

internal class TaskCommentHolder(
        view: View,
        private val timeHandler: ElberexTimeHandler,
        private val holderListener: (TaskCommentHolder, Int) -> Unit
) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {

    /**
     * Null until the first bind, so expand events before that are dropped; once bound, the
     * listener mutates this model's isExpanded.
     */
    private var item: ItemModel.ItemModelWithComment.ReviewerCommentModel? = null

    private val userImage = view.findViewById<ImageView>(R.id.user_image)
    private val userName = view.findViewById<TextView>(R.id.user_name)
    private val userType = view.findViewById<TextView>(R.id.user_type)
    private val userCommentLayout = view.findViewById<ExpandableTextView>(R.id.user_comment_layout)
    /**
     * Hidden on every bind, and nothing in this holder shows it.
     */
    private val btnReadFull = view.findViewById<TextView>(R.id.expand_button)
    private val actions = view.findViewById<View>(R.id.actions)
    private val date = view.findViewById<TextView>(R.id.date)

    init {
        // Installed once per holder. Each change is stored in the current model, a collapse is
        // also reported upward, and the button label is updated to match.
        userCommentLayout.onExpandListener = object : ExpandableTextView.OnExpandListener {
            override fun onExpand(textView: TextView, isExpanded: Boolean) {
                item?.let {
                    it.isExpanded = isExpanded
                    if (!isExpanded) {
                        // The literal 0 matches TaskCommentsAdapter.TypeCollapse.
                        holderListener.invoke(this@TaskCommentHolder, 0)
                    }
                    updateExpandText(isExpanded)
                }
            }
        }

        // A fresh popup is built on each tap, anchored to the actions view, with a single delete
        // entry.
        actions.setOnClickListener {
            CustomPopupMenuBuilder()
                    .setAnchorView(it)
                    .apply {
                        addItem(0, R.string.common_delete_button) {
                            holderListener.invoke(this@TaskCommentHolder, TaskCommentsAdapter.TypeDelete)
                        }
                    }
                    .build(itemView.context).show()
        }
    }

    fun bind(item: ItemModel.ItemModelWithComment.ReviewerCommentModel) {
        // Stored before any view is touched, so expand events raised while binding already write
        // into the new model.
        this.item = item
        btnReadFull.gone()

        // Converted once; each branch below uses it with its own fallback drawable.
        val uri = item.avatar.toModel()

        date.text = timeHandler.getDateWithTimeFirstShortMonth(itemView.context, item.sendTime)

        // The user type picks the name, role and fallback avatar. An ADMIN with an empty name
        // falls back to the administrator label, INTEGRATION always shows the integration label
        // and ignores userName, and unlisted types get blank text.
        when (item.userType) {
            ItemModel.Status.Reviewer.Type.MANAGER -> {
                userName.text = item.userName
                userType.text = itemView.context.string(R.string.tasks_verifying_manager_text)
                userImage.setImage(uri, R.drawable.ic_avatar_stub)
            }
            ItemModel.Status.Reviewer.Type.ADMIN -> {
                if (item.userName.isEmpty()) {
                    userName.text = itemView.context.string(R.string.tasks_verifying_administrator_text)
                } else {
                    userName.text = item.userName
                }
                userType.text = itemView.context.string(R.string.tasks_verifying_administrator_text)
                userImage.setImage(uri, R.drawable.sh_support_avatar)
            }
            ItemModel.Status.Reviewer.Type.INTEGRATION -> {
                userName.text = itemView.context.string(R.string.tasks_verifying_integration_text)
                userType.text = itemView.context.string(R.string.tasks_verifying_administrator_text)
                userImage.setImage(uri, R.drawable.sh_support_avatar)
            }
            ItemModel.Status.Reviewer.Type.DELETED_ADMIN -> {
                userName.text = itemView.context.string(R.string.common_comments_user_deleted_text)
                userType.text = ""
                userImage.setImage(uri, R.drawable.ic_avatar_stub)
            }
            else -> {
                userName.text = ""
                userType.text = ""
                userImage.setImage(uri, R.drawable.ic_avatar_stub)
            }
        }

        userCommentLayout.visible()
        userCommentLayout.text = item.text.toSimpleMarkDown()

        // A null isExpanded is shown collapsed, so a recycled holder carries no state from
        // another row.
        (item.isExpanded ?: false).let {
            userCommentLayout.isExpanded = it
            updateExpandText(it)
        }

        // The delete menu can only be opened on comments the model marks as removable.
        if (item.canRemove) {
            actions.visible()
        } else {
            actions.gone()
        }
    }

    /**
     * Keeps the button label in step with the expanded state, both on bind and on every expand
     * event.
     */
    private fun updateExpandText(isExpanded: Boolean) {
        if (isExpanded) {
            btnReadFull.text = itemView.context.getString(R.string.common_roll_up_button)
        } else {
            btnReadFull.text = itemView.context.getString(R.string.common_review_read_full_button)
        }
    }

    internal companion object {
        internal const val COMMENT_COLLAPSED_LINES = 2
    }
}
