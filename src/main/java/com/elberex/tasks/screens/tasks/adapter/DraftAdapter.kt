/*
 * Shows task drafts grouped under category headers in an expandable list, where each header can
 * fold or unfold its drafts. The adapter maps each position to a header or draft view type, builds
 * the matching holder and adds expand-button visibility after the base binding. Draft holders fill
 * in the creation time, a countdown until deletion with a colored status, and report taps back to
 * the adapter. The adapter then looks the draft up again by position and passes it to the screen's
 * callbacks for opening and deleting.
 */
package com.elberex.tasks.screens.tasks.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.color
import com.elberex.core.quantityString
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.adapters.OnDeleteItemHolder
import com.elberex.core.view.adapters.SwipeCallback
import com.elberex.core.view.adapters.expandable.ExpandableListAdapter
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.tasks.R
import com.elberex.tasks.data.model.TaskDraftModel
import com.elberex.tasks.data.models.CategoryModel

class DraftAdapter(
    minVisibleElements: Int,
    private val timeHandler: ElberexTimeHandler,
    private val onDeleteAnimation: (DraftHolder) -> Unit,
    private val onDraftClick: (TaskDraftModel) -> Unit,
    private val onDeleteDraft: (TaskDraftModel) -> Unit,
) : ExpandableListAdapter<EmptyPresenter, CategoryModel, TaskDraftModel>(EmptyPresenter()),
    OnDeleteItemHolder {
    /**
     * Toggles a group from the state the header reports: an expanded header collapses, a collapsed
     * one expands.
     */
    private val onCategoryClickListener: OnCategoryClickListener =
        object : OnCategoryClickListener {
            override fun onCategoryClick(position: Int, isExpanded: Boolean) {
                if (isExpanded) {
                    collapseGroup(position)
                } else {
                    expandGroup(position)
                }
            }
        }

    /**
     * Combined with the base per-position check in onBindViewHolder, so a header shows its expand
     * button only when both allow it.
     */
    private var canExpand: Boolean = true

    /**
     * Passes the constructor's minimum visible count to the base and enables its empty-group
     * removal.
     */
    init {
        setMinimalVisibleItems(minVisibleElements)
        setRemoveEmptyGroups(true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: EmptyPresenter,
    ): ExpandableViewHolder<EmptyPresenter> {
        val inflater = LayoutInflater.from(parent.context)
        return when (type) {
            TYPE_CATEGORY -> DraftCategoryHolder(
                inflater.inflate(R.layout.item_info_subcategory, parent, false),
                onCategoryClickListener,
            )
            else -> DraftHolder(
                inflater.inflate(R.layout.item_draft_holder, parent, false),
                timeHandler,
                onDeleteAnimationStart = { holder ->
                    if (holder.bindingAdapterPosition == 1) {
                        onDeleteAnimation.invoke(holder)
                    }
                },
                clickListener = { holder ->
                    (getItem(holder.bindingAdapterPosition) as? TaskDraftModel)?.let {
                        onDraftClick(it)
                    }
                },
            )
        }
    }

    /**
     * Any item that is not a draft, such as a CategoryModel, is treated as a header.
     */
    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is TaskDraftModel -> TYPE_ITEM
        else -> TYPE_CATEGORY
    }

    override fun onBindViewHolder(
        holder: ExpandableViewHolder<EmptyPresenter>,
        position: Int,
        payloads: MutableList<Any>,
    ) {
        // The base binding runs first, and the expand flag is applied only to header holders.
        super.onBindViewHolder(holder, position, payloads)
        (holder as? DraftCategoryHolder)?.canExpand(canExpand(position) && canExpand)
    }

    /**
     * Swipe-delete entry point; positions holding a header are ignored.
     */
    override fun onDeleteItem(position: Int) {
        (getItem(position) as? TaskDraftModel)?.let {
            onDeleteDraft(it)
        }
    }

    class DraftHolder(
        view: View,
        val timeHandler: ElberexTimeHandler,
        val onDeleteAnimationStart: (
            DraftHolder,
        ) -> Unit,
        val clickListener: (DraftHolder) -> Unit,
    ) : ExpandableViewHolder<EmptyPresenter>(view, EmptyPresenter()), SwipeCallback.Movable {

        private val title: TextView = itemView.findViewById(R.id.title)
        private val createTime: TextView = itemView.findViewById(R.id.create_time)
        private val deleteTime: StatusTextView = itemView.findViewById(R.id.delete_time)

        init {
            // The tap reaches the adapter only when the holder's current data is a draft.
            itemView.setOnClickListener {
                (actualData as? TaskDraftModel)?.let {
                    clickListener(this)
                }
            }
        }

        override fun refreshState(actualData: Any?) {
            (actualData as? TaskDraftModel)?.let {
                createTime.text = timeHandler.getDateWithInTimeAndSeparator(it.createdAt)
                // deleteAt is converted from seconds to milliseconds before the remaining time is
                // measured.
                val deleteDate = it.deleteAt * 1000L
                val isToday = timeHandler.isToday(it.deleteAt)
                // Whole days left, truncated by integer division: 3.9 days gives 3, and half a day
                // gives 0.
                val remainingDays: Int =
                    ((deleteDate - System.currentTimeMillis()) / 86400000).toInt()
                deleteTime.text = if (isToday) {
                    itemView.context.getString(R.string.tasks_draft_today_deadline_hint)
                } else {
                    itemView.context.quantityString(
                        R.plurals.task_draft_delete_date_plural_hint,
                        remainingDays,
                        remainingDays
                    )
                }
                // The range check holds once remainingDays is at least 3, so 3 or 4 days give
                // WARNING. For example, 4 gives WARNING, 2 or any negative value gives FAILURE,
                // and 5 or more gives NONE.
                val isDaysInterval: Boolean = DAYS_3 in DAYS_1..remainingDays && remainingDays < DAYS_5
                deleteTime.setStatus(
                    when {
                        isDaysInterval -> StatusMaterial.WARNING
                        remainingDays <= DAYS_2 -> StatusMaterial.FAILURE
                        else -> StatusMaterial.NONE
                    }
                )
                title.text = it.name
                // Runs after every bind, so the adapter's position-1 check decides whether the
                // screen sees it.
                onDeleteAnimationStart.invoke(this)
            }
        }

        companion object {
            const val DAYS_1 = 1
            const val DAYS_2 = 2
            const val DAYS_3 = 3
            const val DAYS_5 = 5
        }
    }

    class DraftCategoryHolder(
        view: View,
        val clickListener: OnCategoryClickListener,
    ) : ExpandableViewHolder<EmptyPresenter>(view, EmptyPresenter()) {

        private val title = itemView.findViewById<TextView>(R.id.title)
        private val expand = itemView.findViewById<TextView>(R.id.expand)

        override fun refreshState(actualData: Any?) {
            // The button label follows the current expansion state: the roll-up text when
            // expanded, the expand text otherwise.
            expand.text = itemView.context.getString(
                if (isExpanded()) {
                    R.string.common_roll_up_button
                } else {
                    R.string.common_expand_button
                }
            )
            expand.setTextColor(itemView.context.color(R.color.secondary))
            (actualData as? CategoryModel)?.let {
                title.text = it.name
                // The listener is set again on each refresh with the live position and state, and
                // only when the data is a CategoryModel.
                expand.setOnClickListener {
                    clickListener.onCategoryClick(bindingAdapterPosition, isExpanded())
                }
            }
        }

        /**
         * Uses GONE, so a header that cannot expand takes no space for the button before the base
         * records the flag.
         */
        override fun canExpand(can: Boolean) {
            expand.visibility = if (can) {
                View.VISIBLE
            } else {
                View.GONE
            }
            super.canExpand(can)
        }
    }

    companion object {
        const val TYPE_CATEGORY = 2
        const val TYPE_ITEM = 3
    }

    interface OnCategoryClickListener {
        fun onCategoryClick(position: Int, isExpanded: Boolean)
    }
}
