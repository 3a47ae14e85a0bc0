package com.elberex.myteam.screens.materials_tab.module_list.adapter

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.elberex.myteam.R
import com.elberex.myteam.data.models.MaterialModuleModel

/**
 * View holder to display material module list item
 *
 * @param view item layout
 * @param clickListener click listener
 */
class MaterialModuleViewHolder(
    view: View,
    clickListener: (MaterialModuleViewHolder) -> Unit
) : RecyclerView.ViewHolder(view) {

    /**
     * Module title view
     */
    private val title: TextView = view.findViewById(R.id.title)

    init {
        // The holder passes itself rather than an item so the adapter can look up the current
        // position when the click happens.
        view.setOnClickListener {
            clickListener(this)
        }
    }

    /**
     * Bind material module
     *
     * @param item material module model
     */
    fun bind(item: MaterialModuleModel) {
        // Only the name is shown; other fields of the model are ignored.
        this.title.text = item.name
    }
}
