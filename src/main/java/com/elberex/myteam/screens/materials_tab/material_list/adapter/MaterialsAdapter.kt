/*
 * Adapter for the material rows of a team list. setContent swaps in the items of a Success state
 * and redraws every row. Binding the last row asks the pagination for the next page, and a click
 * looks up the row's current item and passes it to the listener.
 */
package com.elberex.myteam.screens.materials_tab.material_list.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.quantityString
import com.elberex.core.services.OnDownScrollListener
import com.elberex.myteam.R
import com.elberex.myteam.data.models.MaterialItemModel
import com.elberex.myteam.screens.materials_tab.material_list.MaterialListState

/** The rows of a team material list: a material, how many of the team completed it and how many answers wait; the last row asks for the next page. */
class MaterialsAdapter(
    private val pagination: OnDownScrollListener,
    private val listener: (MaterialItemModel) -> Unit
) : RecyclerView.Adapter<MaterialsAdapter.Holder>() {

    /**
     * A copy of the latest Success items, replaced whole by setContent.
     */
    private val items = mutableListOf<MaterialItemModel>()

    init {
        // Stable ids come from each material's id, so every id should appear only once in the
        // list.
        setHasStableIds(true)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setContent(state: MaterialListState.Success) {
        items.clear()
        items.addAll(state.items)
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long = items[position].id.toLong()

    /**
     * The click reads the holder's position at click time, and getOrNull drops clicks on a row
     * without an item, such as one being removed whose position is -1.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_myteam_material, parent, false)) { holder ->
            items.getOrNull(holder.bindingAdapterPosition)?.let(listener)
        }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.bind(items[position])
        // Binding the last row, e.g. position 19 of 20, asks the pagination for the next page.
        if (position == items.lastIndex) pagination.onScrollIsDown()
    }

    override fun getItemCount(): Int = items.size

    class Holder(view: View, click: (Holder) -> Unit) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val description: TextView = view.findViewById(R.id.description)

        init {
            view.setOnClickListener { click(this) }
        }

        fun bind(item: MaterialItemModel) {
            title.text = item.name
            // The progress text is formatted from completed and total users, e.g. 3 and 10.
            val progress = itemView.context.getString(R.string.myteam_material_completed_text, item.completed, item.users)
            // The count of answers waiting is appended only when positive, using the plural form
            // that matches that number.
            description.text = if (item.checking > 0) {
                progress + ", " + itemView.context.quantityString(
                    R.plurals.myteam_widget_require_verification_task_quantity_text, item.checking, item.checking
                )
            } else progress
        }
    }
}
