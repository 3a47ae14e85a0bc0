/*
 * Shows all tags as a single list row: the adapter has one row whenever there are tags. Each bind
 * rebuilds that row's ChipGroup from the current tag list. Chips are checkable, and their checked
 * state is reset from each tag's data on every bind. Taps go straight to the listener.
 */
package com.elberex.core.view.adapters.tags

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/**
 * One row of tag chips above a list (none while there are no tags): the first [VISIBLE_TAGS] tags
 * and, when there are more, a "more" chip that lists them all through [tagSource]. A tag's click
 * goes to [onClickListener] with the tag's [ComponentData]; a tag with [IsSelectedComponent] is
 * shown checked.
 */
class TagGroupAdapter(
    private val tagSource: TagMoreSource,
    private val onClickListener: OnComponentClickListener
) : RecyclerView.Adapter<TagGroupAdapter.Holder>() {

    private val tags = mutableListOf<ComponentData>()

    init {
        // Stable ids let the list keep the one row's view across full change notices; getItemId
        // gives that row the constant id 0.
        setHasStableIds(true)
    }

    /** The one row keeps its id. */
    override fun getItemId(position: Int): Long = 0L

    fun setItems(items: List<ComponentData>) {
        tags.clear()
        tags.addAll(items)
        notifyDataSetChanged()
    }

    /** Redraws the row holding [item]. */
    fun notifyItemChanged(item: ComponentData) {
        // A tag found in the list redraws the whole single row at position 0. A tag not in the
        // list, matched by equals, changes nothing.
        if (tags.contains(item)) notifyItemChanged(0)
    }

    /**
     * Zero rows while the list is empty, so no empty chip group is shown.
     */
    override fun getItemCount(): Int = if (tags.isEmpty()) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_tag_group, parent, false) as ChipGroup)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val group = holder.group
        // The group is cleared first because each bind adds every chip again; without this, a
        // rebind would repeat them.
        group.removeAllViews()
        tags.take(VISIBLE_TAGS).forEach { tag ->
            group.addView(Chip(group.context).apply {
                text = tag.get<TitleComponent>()?.title.orEmpty()
                isCheckable = true
                isChecked = tag.get<IsSelectedComponent>() != null
                setOnClickListener { onClickListener.onComponentClick(tag) }
            })
        }
        // Example: with 7 tags the row shows the first 5 plus a "more" chip that opens all 7. With
        // exactly 5 tags, no "more" chip is added.
        if (tags.size > VISIBLE_TAGS) {
            group.addView(Chip(group.context).apply {
                setText(R.string.common_tags_more_text)
                setOnClickListener { tagSource.showAll(group.context, tags, onClickListener) }
            })
        }
    }

    class Holder(val group: ChipGroup) : RecyclerView.ViewHolder(group)

    companion object {
        const val VISIBLE_TAGS = 5
    }
}
