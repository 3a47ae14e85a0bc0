/*
 * Feeds the older reader's page list. The presenter's pages go into items, and each page is bound
 * to a PageHolder built on item_longread_page that shares the one click listener. Replacing items
 * redraws every page, while notifyItemChanged(item) redraws only the page whose text has arrived,
 * found by its place in the current list.
 */
package com.elberex.learningprograms.screens.longread

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.learning_programs.R

/** The pages of the older longread reader, a [PageHolder] each; their clicks go to [listener]. */
class LongreadPageAdapter(private val listener: OnComponentClickListener) : RecyclerView.Adapter<PageHolder>() {

    /**
     * Each assignment redraws the whole list, so a single page whose text arrives goes through
     * notifyItemChanged(item) instead.
     */
    var items: List<ComponentData> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Gives null for a position outside the list rather than throwing.
     */
    fun getItem(position: Int): ComponentData? = items.getOrNull(position)

    /** Redraws the page of [item] (its text arrived). */
    fun notifyItemChanged(item: ComponentData) {
        // Finds the page by equality in the current list; a page that is not there (index -1)
        // changes nothing. The method reference picks the Int overload of RecyclerView.Adapter.
        items.indexOf(item).takeIf { it >= 0 }?.let(::notifyItemChanged)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageHolder =
        PageHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_longread_page, parent, false), listener)

    /**
     * The holder rebuilds all of its views from the page's ComponentData on every bind.
     */
    override fun onBindViewHolder(holder: PageHolder, position: Int) = holder.updateState(items[position])

    override fun getItemCount(): Int = items.size
}
