/*
 * Keeps its own copy of the menu entries. setItems replaces them all and redraws every row, and
 * each row holder is created with the same DismissPopup, so any row can close the menu.
 */
package com.elberex.core.view

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** The rows of a popup menu, each a [DefaultMenuItem]. */
class PopupMenuAdapter(private val dismissPopup: DismissPopup) : RecyclerView.Adapter<MenuItem>() {
    private val items = mutableListOf<MenuData>()

    fun setItems(items: List<MenuData>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItem = DefaultMenuItem(parent.context, dismissPopup)

    override fun onBindViewHolder(holder: MenuItem, position: Int) = holder.applyData(items[position])

    override fun getItemCount(): Int = items.size
}
