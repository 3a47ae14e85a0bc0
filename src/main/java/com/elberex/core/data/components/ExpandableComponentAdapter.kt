/*
 * Builds a two-level list from a flat component list: setItems turns it into ordered groups for
 * the base adapter, which decides which rows show. Header rows use GroupHolder and toggle their
 * group on tap. Item rows use ItemHolder and report row and download taps through onItemClick,
 * which subclasses override. Stable ids keep headers and items that share an id apart.
 */
package com.elberex.core.data.components

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DownloadStatusStringComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.ProgressDescriptionComponent
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.core.view.TitleDescriptionComponentView
import com.elberex.core.view.adapters.expandable.ExpandableListAdapter
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * Groups of [ComponentData] rows: each group's header ([TYPE_GROUP], its [TitleComponent][com.elberex.core.data.TitleComponent]
 * with an expand/collapse button when it has more items than are shown) and its items
 * ([TYPE_ITEM], their [TitleDescriptionComponent][com.elberex.core.data.TitleDescriptionComponent];
 * an item with a [DownloadStatusStringComponent] has a download control, told as [ACTION_DOWNLOAD]).
 * Subclasses may give their own holders for these or other view types.
 */
open class ExpandableComponentAdapter :
    ExpandableListAdapter<Presenter<*, *, *, *>, ComponentData, ComponentData>(EmptyPresenter()), ExpandClickListener {

    /** Groups [items]: each row with [IsGroupComponent] heads the rows after it, up to the next one. */
    fun setItems(items: List<ComponentData>) {
        // Keeps insertion order, so groups appear in the order their headers came.
        val groups = LinkedHashMap<ComponentData, MutableList<ComponentData>>()
        // Rows before the first header have no group yet and are dropped.
        var current: MutableList<ComponentData>? = null
        items.forEach { item ->
            if (item.contains(IsGroupComponent)) current = mutableListOf<ComponentData>().also { groups[item] = it }
            else current?.add(item)
        }
        set(groups)
    }

    /** A header's expand control was tapped ([expanded]: the state before the tap). */
    override fun onExpandClick(expanded: Boolean, position: Int) {
        // Toggles the group: true collapses it, false expands it.
        if (expanded) collapseGroup(position) else expandGroup(position)
    }

    /** A row's id is its item's id, headers apart from items; rows without one use the position. */
    override fun getItemId(position: Int): Long {
        // Non-component rows and rows without an IdComponent fall back to their position.
        val item = getItem(position) as? ComponentData ?: return position.toLong()
        val id = item[IdComponent::class.java]?.id?.toLong() ?: return position.toLong()
        // Headers get negative ids so they never clash with items: id 5 gives -6 for a header and
        // 5 for an item, and header id 0 gives -1.
        return if (item.contains(IsGroupComponent)) -id - 1 else id
    }

    /**
     * A row whose item is a key of the grouping is a header; every other row is an item.
     */
    override fun getItemViewType(position: Int): Int =
        if (groups.containsKey(getItem(position))) TYPE_GROUP else TYPE_ITEM

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ExpandableViewHolder<Presenter<*, *, *, *>> =
        if (type == TYPE_GROUP) GroupHolder(inflateView(parent, R.layout.item_expandable_group))
        else ItemHolder(inflateView(parent, R.layout.item_material_list_component), this)

    override fun onBindViewHolder(holder: ExpandableViewHolder<Presenter<*, *, *, *>>, position: Int) {
        // Set before the base binding runs, so a header reads this row's answer and not a recycled
        // row's.
        holder.canExpand(canExpand(position))
        super.onBindViewHolder(holder, position)
    }

    /** Told when an item row is tapped ([action]: its control's, null for the row). */
    open fun onItemClick(item: ComponentData, action: String? = null) {}

    /**
     * Inner so its tap can call this adapter's collapseGroup and expandGroup.
     */
    private inner class GroupHolder(view: View) : ComponentExpandableHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val expand: TextView = view.findViewById(R.id.expand)

        init {
            expand.setOnClickListener {
                // Reads the position at tap time, so a recycled header toggles the group it shows
                // now.
                if (isExpanded) collapseGroup(absoluteAdapterPosition) else expandGroup(absoluteAdapterPosition)
            }
        }

        override fun refreshStateComponent(actualData: ComponentData) {
            title.text = actualData.get<com.elberex.core.data.TitleComponent>()?.title
            // Groups with nothing more to show get no button.
            expand.visibility = if (canExpand()) View.VISIBLE else View.GONE
            // An expanded group offers roll-up; a collapsed one offers expand.
            expand.setText(if (isExpanded) R.string.common_roll_up_button else R.string.common_expand_button)
        }
    }

    /**
     * Not inner, so the adapter comes in as a parameter for the taps.
     */
    private class ItemHolder(view: View, adapter: ExpandableComponentAdapter) : ComponentExpandableHolder(view) {
        private val info: TitleDescriptionComponentView = view.findViewById(R.id.info)
        private val download: TextView = view.findViewById(R.id.download)

        init {
            // Hides the parts of the shared layout that this list does not use.
            view.findViewById<View>(R.id.image).visibility = View.GONE
            view.findViewById<View>(R.id.avatar).visibility = View.GONE
            view.findViewById<View>(R.id.diagram).visibility = View.GONE
            // Both listeners read actualData at tap time, so they report the row's current item
            // and do nothing until a ComponentData is bound.
            view.setOnClickListener { (actualData as? ComponentData)?.let { adapter.onItemClick(it) } }
            download.setOnClickListener { (actualData as? ComponentData)?.let { adapter.onItemClick(it, ACTION_DOWNLOAD) } }
        }

        override fun refreshStateComponent(actualData: ComponentData) {
            info.setComponent(actualData)
            // the download's state as told (downloading, queued...), else whether it is downloaded
            val status = actualData.get<DownloadStatusStringComponent>()?.status
            // No download status means no download control.
            download.visibility = if (status == null) View.GONE else View.VISIBLE
            // A non-empty progress description is shown first; otherwise status "download" shows
            // the downloaded text and any other status shows the download button text.
            download.text = actualData.get<ProgressDescriptionComponent>()?.description?.takeIf { it.isNotEmpty() }
                ?: download.context.getString(if (status == "download") R.string.common_downloaded_push_text else R.string.common_download_button_text)
        }
    }

    companion object {
        const val TYPE_GROUP = 1
        const val TYPE_ITEM = 0
        const val ACTION_DOWNLOAD = "download"
    }
}
