/*
 * Diffs the mixed rows of TasksAdapter. Rows of different kinds never match, so a task row
 * replaced by a category row is handled as a removal plus an insertion.
 */
package com.elberex.tasks.screens.tasks.adapter

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil
import com.elberex.tasks.data.models.CategoryModel
import com.elberex.tasks.screens.tasks.data.TaskListUIModel

/** Rows of [TasksAdapter]: the same task or category by id; the same content when equal. */
class TaskDiffCallback : DiffUtil.ItemCallback<Any>() {
    override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = when {
        oldItem is TaskListUIModel && newItem is TaskListUIModel -> oldItem.task.id == newItem.task.id
        oldItem is CategoryModel && newItem is CategoryModel -> oldItem.id == newItem.id
        else -> false
    }

    /**
     * The lint check is suppressed because rows are typed as Any; TaskListUIModel is a data class,
     * so equality compares the task and the category.
     */
    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
}
