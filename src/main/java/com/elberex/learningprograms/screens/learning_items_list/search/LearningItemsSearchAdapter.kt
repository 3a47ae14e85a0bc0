/*
 * Feeds a RecyclerView with search results grouped into sections, where each
 * LearningSearchGroupUiModel header is followed by its LearningSearchModel entries and
 * ExpandableListAdapter decides which rows are visible. set replaces the data, clears expansion
 * and sorts groups by type, while add merges more groups into the current ones. Header and entry
 * holders are built per view type, and their clicks become Action values passed to the single
 * callback from the constructor. Header expand buttons share one ExpandClickListener that calls
 * collapseGroup or expandGroup.
 */
package com.elberex.learningprograms.screens.learning_items_list.search

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.data.components.ExpandClickListener
import com.elberex.core.gone
import com.elberex.core.providers.ContentIconProvider
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.setImage
import com.elberex.core.view.SuccessIndicatorComponentView
import com.elberex.core.view.adapters.expandable.ExpandableListAdapter
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.core.visible
import com.elberex.learning_programs.R
import com.elberex.learningprograms.data.models.LearningSearchModel
import com.elberex.learningprograms.screens.learning_items_list.model.LearningSearchGroupUiModel

class LearningItemsSearchAdapter(
    private val iconProvider: ContentIconProvider,
    private val onItemClickListener: (LearningItemsSearchAdapter.Action) -> Unit
) : ExpandableListAdapter<EmptyPresenter, LearningSearchGroupUiModel, LearningSearchModel>(EmptyPresenter()) {

    /**
     * Property initializers and init blocks run top to bottom, so this must stay above init, which
     * reads minSectionCount from it.
     */
    private val configurationManager = BaseApp.getApplication().getAssembly()
        .getInstance(ConfigurationManager::class.java)

    private val onExpandClickListener = object : ExpandClickListener {
        override fun onExpandClick(expanded: Boolean, position: Int) {
            // The flag is the state before the click, so an expanded group collapses and a
            // collapsed one expands.
            if (expanded) collapseGroup(position) else expandGroup(position)
        }
    }

    init {
        this.setHasStableIds(true)
        this.setRemoveEmptyGroups(true)
        this.setMinimalVisibleItems(configurationManager.configuration.minSectionCount)
    }

    override fun set(data: Map<LearningSearchGroupUiModel, List<LearningSearchModel>>) {
        // Expansion is cleared so a new result set does not inherit open sections from the
        // previous one.
        expandedItems = listOf()
        // Groups are ordered by their type string, e.g. "learning_programs" before "trajectory".
        // Two groups with the same type count as one key here, so only the later list survives.
        val sorted = data.toSortedMap(compareBy { it.type })
        super.set(sorted)
    }

    fun add(items: Map<LearningSearchGroupUiModel, List<LearningSearchModel>>) {
        // Unlike set, this keeps expandedItems. A new group equal to an existing key replaces that
        // group's list instead of adding a second section.
        val map = groups.toMutableMap()
        map.putAll(items)
        super.set(map)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: EmptyPresenter
    ): ExpandableViewHolder<EmptyPresenter> =
        if (type == GROUP) SearchGroupHolder(
            inflateView(parent, R.layout.item_search_group_holder),
            onExpandClickListener,
            { holder: SearchGroupHolder ->
                val position = holder.bindingAdapterPosition
                // If the row at this position is not a header, the cast yields null and the click
                // is ignored.
                val model = getItem(position)
                (model as? LearningSearchGroupUiModel)?.let { onItemClickListener(Action.Group(it.type)) }
            }
        ) else MaterialItemHolder(
            inflateView(parent, R.layout.item_material),
            iconProvider
        ) { holder ->
            val position = holder.bindingAdapterPosition
            val model = getItem(position)
            (model as? LearningSearchModel)?.let { onItemClickListener(Action.Item(it)) }
        }

    /**
     * Any row that is not a header, including unexpected types, is treated as an entry row.
     */
    override fun getItemViewType(position: Int): Int =
        if (getItem(position) is LearningSearchGroupUiModel) GROUP else ITEM

    // Only group headers holding more entries than the minimal visible count can expand.
    override fun canExpand(position: Int): Boolean =
        (getVisibleItems()[position] as? LearningSearchGroupUiModel)?.let { it.count > minimalCount } ?: false

    /**
     * Item carries the tapped entry, and Group carries the tapped section's type string.
     */
    sealed class Action {
        class Item(val item: LearningSearchModel) : Action()
        class Group(val type: String) : Action()
    }

    class SearchGroupHolder(
        view: View,
        expandClickListenerListener: ExpandClickListener,
        listener: (holder: SearchGroupHolder) -> Unit
    ) : ExpandableViewHolder<EmptyPresenter>(view, EmptyPresenter()) {

        /**
         * These lookups are lazy, and the init block below forces expand on construction by
         * attaching its listener.
         */
        private val title: TextView by lazy { view.findViewById<TextView>(R.id.title) }
        private val expand: TextView by lazy { view.findViewById<TextView>(R.id.expand) }

        override fun refreshState(actualData: Any) {
            val model = actualData as? LearningSearchGroupUiModel ?: return
            // Known section types get their own title, and any other type falls back to the
            // generic learning material title.
            title.text = itemView.context.getString(
                when (model.type) {
                    "trajectory" -> R.string.common_lm_default_section_title
                    "learning_programs" -> R.string.common_learning_journeys_text
                    else -> R.string.common_search_learn_material_section_title
                }
            )
            if (canExpand()) {
                expand.visibility = View.VISIBLE
                if (isExpanded) {
                    expand.text =
                        itemView.context.getString(R.string.common_hide_full_description_text)
                } else {
                    expand.text =
                        itemView.context.getString(R.string.common_expand_button)
                }
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so headers keep the same
                // height whether or not they can expand.
                expand.visibility = View.INVISIBLE
            }
        }

        init {
            expand.setOnClickListener {
                // The position and the state before the toggle are handed to the adapter's shared
                // listener.
                expandClickListenerListener.onExpandClick(isExpanded, getBindingAdapterPosition())
                // The group callback fires only when isExpanded is false after the toggle call.
                if (!isExpanded) {
                    listener(this)
                }
            }
        }
    }

    class MaterialItemHolder(
        view: View,
        private val iconProvider: ContentIconProvider,
        listener: (holder: MaterialItemHolder) -> Unit
    ) : ExpandableViewHolder<EmptyPresenter>(view, EmptyPresenter()) {

        /**
         * Unlike the header holder, these views are looked up eagerly once per holder and reused
         * on every rebind.
         */
        private val image = view.findViewById<ImageView>(R.id.image)
        private val title = view.findViewById<TextView>(R.id.title)
        private val description = view.findViewById<TextView>(R.id.description)
        private val arrow = view.findViewById<View>(R.id.arrow)
        private val status = view.findViewById<SuccessIndicatorComponentView>(R.id.status)
        private val lock = view.findViewById<View>(R.id.lock)
        private val content = view.findViewById<View>(R.id.content)
        private val statusContainer = view.findViewById<LinearLayout>(R.id.status_container)
        private val leftsideStatus = view.findViewById<View>(R.id.leftside_status_view)

        init {
            itemView.setOnClickListener { listener(this) }
        }

        override fun refreshState(actualData: Any) {
            val model = actualData as? LearningSearchModel ?: return

            val placeholder = iconProvider.getIconWide(model.type)
            image.setImage(model.image, placeholder)
            // Holders are recycled, so the status container is emptied and hidden on each bind
            // before anything else is set.
            statusContainer.visibility = View.GONE
            statusContainer.removeAllViews()
            title.text = model.title
            if (model.description.isNotEmpty()) {
                description.visibility = View.VISIBLE
                description.text = model.description
            } else {
                description.visibility = View.GONE
            }
            // Locked entries swap the arrow for a lock icon and fade the content to half opacity.
            if (model.isLocked) {
                arrow.visibility = View.GONE
                lock.visibility = View.VISIBLE
                content.alpha = 0.5f
            } else {
                arrow.visibility = View.VISIBLE
                lock.visibility = View.GONE
                content.alpha = 1f
            }
            // The side marker follows model.status alone, so a new entry that is in progress shows
            // both the NEW badge and this marker.
            if (model.status == StatusMaterial.IN_PROGRESS) {
                leftsideStatus.visibility = View.VISIBLE
            } else {
                leftsideStatus.visibility = View.GONE
            }
            status.clear()
            // isNew takes priority, e.g. a new entry with status SUCCESS shows the NEW indicator.
            val statusItem =
                if (model.isNew) StatusMaterial.NEW else model.status
            if (statusItem != StatusMaterial.NONE) {
                addStatus(statusItem)
                status.visible()
            } else {
                status.gone()
            }
        }

        /**
         * NONE and any unlisted status leave the indicator as cleared in refreshState.
         */
        private fun addStatus(value: StatusMaterial) {
            when (value) {
                StatusMaterial.SUCCESS -> status.setSuccess()
                StatusMaterial.FAILURE -> status.setFailure()
                StatusMaterial.NEW -> status.setNew()
                StatusMaterial.IN_PROGRESS -> status.setInProgress()
                else -> Unit
            }
        }
    }

    companion object {
        /**
         * View type codes returned by getItemViewType and checked in onCreateViewHolder.
         */
        const val GROUP = 1
        const val ITEM = 2
    }
}
