/*
 * Shows material status rows in a RecyclerView and reports a tapped row's model to the listener
 * given at construction. setItems replaces the whole backing list and redraws every row. Each
 * holder's click callback looks up the row at the holder's current adapter position and skips the
 * call when that position maps to no row.
 */
package com.elberex.myteam.screens.materials_tab.material_status_list.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.myteam.R
import com.elberex.myteam.data.models.MaterialStatusModel

class MaterialStatusListAdapter(
    val listener: (MaterialStatusModel) -> Unit
) : RecyclerView.Adapter<MaterialStatusViewHolder>() {
    private val items = mutableListOf<MaterialStatusModel>()

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // Stable ids come from the model's hashCode, and an out-of-range position falls back to
        // the default id.
        return items.getOrNull(position)?.hashCode()?.toLong() ?: super.getItemId(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MaterialStatusViewHolder {
        return MaterialStatusViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_material_status, parent, false)
        ) { holder ->
            val item = items.getOrNull(holder.absoluteAdapterPosition)
            if (item != null) {
                listener(item)
            }
        }
    }

    override fun onBindViewHolder(holder: MaterialStatusViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(items: List<MaterialStatusModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }
}
