/*
 * Adapter that maps review items to four row types. getItemViewType picks the type from the item's
 * class, onCreateViewHolder inflates the matching layout, and every holder is bound through
 * EmptyViewHolder.bind. Assigning items redraws the whole list.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.myteam.R
import com.elberex.myteam.data.models.ItemModel
import com.elberex.myteam.screens.materials_tab.task_details.TaskReviewClickListener

/**
 * The rows of a task attempt's review: the member, the status, then the answers. Clicks on the
 * member, the status's "about the task" and a file go to [onItemClick].
 */
class TaskDetailsAdapter(
    private val listener: TaskReviewClickListener,
    private val timeHandler: ElberexTimeHandler,
    private val onItemClick: (ItemModel) -> Unit
) : RecyclerView.Adapter<EmptyViewHolder>() {

    var items: List<ItemModel> = emptyList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * The when is an exhaustive expression over ItemModel's subclasses, so a new subclass needs a
     * type here and a holder below.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is ItemModel.User -> TypeUser
        is ItemModel.Status -> TypeStatus
        is ItemModel.ItemModelWithComment.File -> TypeFile
        is ItemModel.ItemModelWithComment.Input, is ItemModel.ItemModelWithComment.MultipleChoice -> TypeAnswer
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmptyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // One click function is shared by the clickable holders: it looks up the item at the
        // holder's position when clicked and skips positions outside the list.
        val click: (RecyclerView.ViewHolder) -> Unit = { holder ->
            items.getOrNull(holder.absoluteAdapterPosition)?.let(onItemClick)
        }
        return when (viewType) {
            TypeUser -> UserViewHolder(inflater.inflate(R.layout.item_task_details_user, parent, false), click)
            TypeStatus -> StatusViewHolder(inflater.inflate(R.layout.item_task_details_status, parent, false), click)
            TypeFile -> FileViewHolder(inflater.inflate(R.layout.item_task_details_file, parent, false), timeHandler, listener, click)
            else -> AnswerViewHolder(inflater.inflate(R.layout.item_task_details_answer, parent, false), timeHandler, listener)
        }
    }

    override fun onBindViewHolder(holder: EmptyViewHolder, position: Int) = holder.bind(items[position])

    override fun getItemCount(): Int = items.size

    /**
     * View type ids; each must stay distinct for the when in onCreateViewHolder.
     */
    private companion object {
        const val TypeUser = 0
        const val TypeStatus = 1
        const val TypeFile = 2
        const val TypeAnswer = 3
    }
}
