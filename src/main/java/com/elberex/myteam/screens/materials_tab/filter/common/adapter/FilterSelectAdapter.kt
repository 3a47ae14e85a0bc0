/*
 * Renders filter items as checkbox rows and tracks which item ids are checked. A row tap goes from
 * CheckButtonHolder's click listener through the adapter's callback to toggleSelected, which flips
 * the id and rebinds that row. The tap is then passed on to the constructor's listener. setItems
 * and setSelected each replace their list wholesale, and the selection is kept by id, so it
 * survives a setItems reload that keeps the same ids.
 */
package com.elberex.myteam.screens.materials_tab.filter.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.recyclerview.widget.RecyclerView

import com.elberex.myteam.R
import com.elberex.myteam.data.model.filter.FilterSelectItem

class FilterSelectAdapter(
    private val listener: (FilterSelectItem, Int) -> Unit
) : RecyclerView.Adapter<FilterSelectAdapter.CheckButtonHolder>() {

    private val items: MutableList<FilterSelectItem> = mutableListOf()
    private val selectedIds: MutableList<Int> = mutableListOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckButtonHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_filter_checkbox, parent, false)

        return CheckButtonHolder(view) {
            val position = it.absoluteAdapterPosition
            // Ignores taps that arrive while the holder has no adapter position, such as during
            // removal.
            if (position == RecyclerView.NO_POSITION) return@CheckButtonHolder
            toggleSelected(position)
            listener(items[position], position)
        }
    }

    private fun toggleSelected(position: Int) {
        val item = items[position]
        // A tap on the item with id 5 adds 5 if absent and removes it if present;
        // notifyItemChanged then rebinds only that row.
        if (item.id in selectedIds) {
            selectedIds.remove(item.id)
        } else {
            selectedIds.add(item.id)
        }
        notifyItemChanged(position)
    }

    override fun onBindViewHolder(holder: CheckButtonHolder, position: Int) {
        val item = items[position]
        holder.bind(item, item.id in selectedIds)
    }

    override fun getItemCount(): Int = items.size

    fun setItems(items: List<FilterSelectItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun setSelected(itemIds: List<Int>) {
        selectedIds.clear()
        selectedIds.addAll(itemIds)
        notifyDataSetChanged()
    }

    fun getSelectedItems(): List<FilterSelectItem> {
        // Only loaded items count, so a selected id with no matching item is left out.
        return items.filter { it.id in selectedIds }
    }

    fun getSelectedIds(): List<Int> {
        // Returns the adapter's own list, not a copy, so later toggles or setSelected calls show
        // through it.
        return selectedIds
    }

    class CheckButtonHolder(
        view: View,
        val listener: (CheckButtonHolder) -> Unit
    ): RecyclerView.ViewHolder(view) {

        private val radioButton: CheckBox = itemView.findViewById(R.id.item)

        init {
            itemView.setOnClickListener {
                listener(this)
            }
        }

        internal fun bind(item: FilterSelectItem, selected: Boolean) {
            radioButton.text = item.title
            radioButton.isChecked = selected
        }
    }
}
