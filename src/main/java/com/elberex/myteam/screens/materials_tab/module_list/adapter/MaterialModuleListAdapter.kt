/*
 * Shows material modules in a RecyclerView, one title row each, and hands the tapped module to the
 * listener; setItems replaces the whole list and redraws it.
 */
package com.elberex.myteam.screens.materials_tab.module_list.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elberex.myteam.R
import com.elberex.myteam.data.models.MaterialModuleModel

/**
 * Adapter to display material module list items
 *
 * @param listener click listener
 */
class MaterialModuleListAdapter(
    val listener: (MaterialModuleModel) -> Unit
) : RecyclerView.Adapter<MaterialModuleViewHolder>() {

    /**
     * Adapter items
     */
    private val items: MutableList<MaterialModuleModel> = mutableListOf()

    init {
        this.setHasStableIds(true)
    }

    /**
     * Ids come from each module's hashCode, so modules with equal hash codes share an id;
     * positions outside the list fall back to the base adapter's id.
     */
    override fun getItemId(position: Int): Long {
        return items.getOrNull(position)?.hashCode()?.toLong()
            ?: super.getItemId(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaterialModuleViewHolder {
        val holder = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_material_module, parent, false)
            .let {
                MaterialModuleViewHolder(it) {
                    // The position is read at click time; getOrNull drops clicks on a holder
                    // without a valid position, such as one being removed.
                    val item = items.getOrNull(it.absoluteAdapterPosition)

                    item?.let(listener)
                }
            }
        return holder
    }

    override fun onBindViewHolder(holder: MaterialModuleViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    fun setItems(items: List<MaterialModuleModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }
}
