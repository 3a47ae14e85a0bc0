/*
 * Base for every review row, so TaskDetailsAdapter can bind any row type through one call; the
 * default bind leaves the row as inflated.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.elberex.myteam.data.models.ItemModel

/** A row of a task attempt's review; binds nothing unless a subclass does. */
open class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    open fun bind(item: ItemModel) {}
}
