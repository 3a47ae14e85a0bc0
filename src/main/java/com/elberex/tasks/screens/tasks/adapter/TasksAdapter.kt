/*
 * Shows a paged task list in a RecyclerView, mixing category header rows with task rows. Loaded
 * pages are flattened into one list where each category is followed by its tasks, and
 * getItemViewType picks the holder by whether an item is a CategoryModel. Draft ids stored through
 * setTasksDraftId are read on every full bind. updateDownloadState sends a payload so only one
 * row's download arrow is redrawn. Click callbacks find the row's item when the click happens,
 * through bindingAdapterPosition.
 */
package com.elberex.tasks.screens.tasks.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.gone
import com.elberex.core.paging.PagedAdapter
import com.elberex.core.paging.PagedSource
import com.elberex.core.providers.CommonResourcesStringProvider
import com.elberex.core.quantityString
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.string
import com.elberex.core.toSimpleMarkDown
import com.elberex.core.visible
import com.elberex.tasks.R
import com.elberex.tasks.data.model.TaskModel
import com.elberex.tasks.data.models.CategoryModel
import com.elberex.tasks.screens.tasks.data.TaskListUIModel

/**
 * Items are typed Any because the flattened list mixes CategoryModel headers with TaskListUIModel
 * rows.
 */
class TasksAdapter(
    private val timeHandler: ElberexTimeHandler,
    private val onDeleteClick: (TaskModel) -> Unit,
    private val onTaskClick: (TaskModel) -> Unit,
) : PagedAdapter<Int, Any, RecyclerView.ViewHolder>(TaskDiffCallback()) {

    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_CATEGORY = 1
    }

    /**
     * Ids of tasks that have a saved draft; a task whose id is listed shows the continue text
     * instead of its description.
     */
    private val draftIds = mutableListOf<Int>()

    /**
     * Returns the adapter's own mutable list rather than a copy, so callers see later replacements
     * made by setTasksDraftId.
     */
    fun getTaskDraftsIds() = draftIds

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_CATEGORY) {
            val view = layoutInflater.inflate(com.elberex.core.R.layout.item_group_title, parent, false)
            TaskCategoryHolder(view)
        } else {
            // The listeners look up the item at click time instead of capturing one at bind time,
            // so a recycled holder reports its current row; a non-task item there makes the click
            // do nothing.
            TaskHolder(
                timeHandler = timeHandler,
                view = layoutInflater.inflate(R.layout.item_task_holder,
                    parent,
                    false),
                onDeleteClickListener = {
                    val model = getItem(it.bindingAdapterPosition) as? TaskListUIModel ?: return@TaskHolder
                    onDeleteClick(model.task)
                },
                clickListener = {
                    val model = getItem(it.bindingAdapterPosition) as? TaskListUIModel ?: return@TaskHolder
                    onTaskClick(model.task)
                }
            )
        }
    }

    /**
     * On a full bind a task row counts as downloaded exactly when task.offline is non-null, and
     * its draft state comes from draftIds.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is TaskCategoryHolder -> (item as? CategoryModel)?.let(holder::onBind)
            is TaskHolder -> (item as? TaskListUIModel)?.let { holder.onBind(it, draftIds.contains(it.task.id)); holder.setDownload(it.task.offline != null) }
            else -> {}
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // A payload bind touches only the download arrow and leaves the text as it is; with no
        // payloads the superclass's handling runs instead.
        if (payloads.isNotEmpty()) {
            payloads.forEach { payload ->
                when (payload) {
                    is UpdateDownloadStatePayload -> when (holder) {
                        is TaskHolder -> holder.setDownload(payload.isDownloaded)
                    }
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Every item that is not a CategoryModel, including unexpected types, gets a task holder.
     */
    override fun getItemViewType(position: Int) = if (getItem(position) is CategoryModel) TYPE_CATEGORY else TYPE_ITEM

    // Groups the tasks by category, each group preceded by its category header
    override fun getListFromPage(page: PagedSource.ResultPage<Int, Any>): List<Any> =
        page.pages.values.flatMap { resultPage -> resultPage.items.filterIsInstance<TaskListUIModel>() }.groupBy { it.category }
            .flatMap { sorted -> listOf(sorted.key) + sorted.value }


    /**
     * Counts the flattened list, headers included, so positions line up with getItem.
     */
    override fun getItemCount() = getItems().size

    fun setTasksDraftId(ids: List<Int>) {
        draftIds.clear()
        draftIds.addAll(ids)
        // Any row's draft state may have changed, so every row is notified without a payload and
        // each visible task row goes through the full bind.
        notifyItemRangeChanged(0, itemCount)
    }

    fun updateDownloadState(task: TaskModel, isDownloaded: Boolean) {
        // The list holds TaskListUIModel wrappers and category headers, so the task is matched by
        // id inside its wrapper; if it is not in the list the index is -1 and nothing is refreshed.
        val index = getItems().indexOfFirst { (it as? TaskListUIModel)?.task?.id == task.id }
        if (index != -1) {
            notifyItemChanged(index, UpdateDownloadStatePayload(isDownloaded))
        }
    }

    class TaskHolder(
        val timeHandler: ElberexTimeHandler,
        view: View,
        onDeleteClickListener: (TaskHolder) -> Unit,
        clickListener: (TaskHolder) -> Unit,
    ) :
        RecyclerView.ViewHolder(view) {
        private val status = itemView.findViewById<StatusTextView>(R.id.status)
        private val title = itemView.findViewById<TextView>(R.id.title)
        private val description = itemView.findViewById<TextView>(R.id.description)
        private val continueText = itemView.findViewById<TextView>(R.id.continue_text)
        private val points = itemView.findViewById<StatusTextView>(R.id.points)
        private val arrow = itemView.findViewById<ImageView>(R.id.arrow)
        /**
         * Created once per holder and attached to the arrow only while the task is downloaded, so
         * only then does tapping the arrow delete.
         */
        private val onDeleteClick = View.OnClickListener { onDeleteClickListener(this@TaskHolder) }

        init {
            // The badge is given the NEW look once here; onBind only shows or hides it, so its
            // text never changes between rows.
            status.stringProvider = CommonResourcesStringProvider(itemView.context)
            itemView.setOnClickListener { clickListener(this@TaskHolder) }
            status.text = itemView.context.string(R.string.common_new_neuter_gen_status_text)
            status.setStatus(StatusMaterial.NEW)
        }

        @SuppressLint("StringFormatInvalid")
        fun onBind(item: TaskListUIModel, hasDraft: Boolean) {
            // The maximum serves as both the plural quantity and the format argument; for example
            // a max of 5 picks the plural form for 5 and inserts 5. Tasks with no points hide the
            // view.
            item.task.points?.let { taskPoints ->
                points.text = itemView.context.quantityString(R.plurals.common_point_number_text, taskPoints.max, taskPoints.max)
                points.visibility = View.VISIBLE
            } ?: run {
                points.visibility = View.GONE
            }

            if (item.task.isNew) status.visible()
            else status.gone()

            title.text = item.task.name
            if (hasDraft) {
                description.gone()
                continueText.visible()
            } else {
                description.visible()
                continueText.gone()
                // A Limit completion rounds the remaining time to its period (Day, Week or Month),
                // lowercases it and puts it into the re-execution hint; Check and Success show the
                // plain description.
                val text = when (val completion = item.task.completion) {
                    is TaskModel.Completion.Limit -> {
                        val remainingTime: String = timeHandler.getRoundRemainingTime(when (completion.type) {
                            TaskModel.Completion.Limit.Type.Day -> ElberexTimeHandler.Round.Day
                            TaskModel.Completion.Limit.Type.Week -> ElberexTimeHandler.Round.Week
                            TaskModel.Completion.Limit.Type.Month -> ElberexTimeHandler.Round.Month
                        }).lowercase()
                        itemView.context.getString(R.string.tasks_reexecution_hint_text).format(remainingTime)
                    }

                    is TaskModel.Completion.Check,
                    is TaskModel.Completion.Success,
                    -> item.task.description
                }
                description.toSimpleMarkDown(text)
            }
        }

        /**
         * Sets both the listener and the icon on every call, so a recycled holder never keeps the
         * previous row's delete action.
         */
        fun setDownload(downloaded: Boolean) {
            if (downloaded) {
                arrow.setOnClickListener(onDeleteClick)
                arrow.setImageResource(R.drawable.ic_download_completed)
            } else {
                arrow.setOnClickListener(null)
                arrow.setImageResource(R.drawable.ic_arrow_right)
            }
        }
    }

    class TaskCategoryHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title = view.findViewById<TextView>(R.id.title)
        private val description = view.findViewById<TextView>(R.id.description)

        fun onBind(item: CategoryModel) {
            title.visibility = View.VISIBLE
            // An empty or whitespace-only category name falls back to the default section title.
            title.text = item.name.takeUnless { it.isBlank() }
                ?: itemView.context.getString(R.string.tasks_section_title)
            // INVISIBLE keeps the description's space in the layout, and the safe call covers a
            // layout without that view.
            description?.visibility = View.INVISIBLE
        }
    }

    class UpdateDownloadStatePayload(val isDownloaded: Boolean)
}
