/*
 * Backs a RecyclerView of reviewer comments with its own list. It creates a TaskCommentHolder per
 * row from item_task_comment and forwards each holder event to listener as (model, type), where
 * type is TypeCollapse or TypeDelete. setItems replaces the whole list and redraws every row.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.myteam.R
import com.elberex.myteam.data.models.ItemModel

internal class TaskCommentsAdapter(
        private val timeHandler: ElberexTimeHandler,
        private val listener: (ItemModel.ItemModelWithComment.ReviewerCommentModel, Int) -> Unit,
) : androidx.recyclerview.widget.RecyclerView.Adapter<TaskCommentHolder>() {

    /**
     * Owned by the adapter; setItems copies the elements in, so later changes to the caller's list
     * do not show here.
     */
    private val items: MutableList<ItemModel.ItemModelWithComment.ReviewerCommentModel> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskCommentHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_task_comment, parent, false)
        // The position is read when the event fires, not at bind, so it follows moves; during
        // removal it can be NO_POSITION (-1), and such events are ignored.
        return TaskCommentHolder(view, timeHandler) { holder, type ->
            items.getOrNull(holder.absoluteAdapterPosition)?.let { listener.invoke(it, type) }
        }
    }

    override fun onBindViewHolder(holder: TaskCommentHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    fun setItems(items: List<ItemModel.ItemModelWithComment.ReviewerCommentModel>) {
        this.items.clear()
        this.items.addAll(items)
        // Rebinds every row with no diff; expanded state survives because each row reads it back
        // from its model.
        notifyDataSetChanged()
    }

    internal companion object {
        /**
         * Equal to the literal 0 that TaskCommentHolder sends when a comment collapses.
         */
        internal const val TypeCollapse = 0
        internal const val TypeDelete = 1
    }
}
