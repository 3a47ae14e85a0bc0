/*
 * Shows check-required material attempts in a RecyclerView as one flat list, where each module
 * header row is followed by its attempt rows. setItems turns a module-to-attempts map into the
 * items list, and getItemViewType, onCreateViewHolder and onBindViewHolder all read that list by
 * position. Each holder reports a click by passing itself. The adapter then maps the holder's
 * current position back to an item and calls the group or material callback with the item and its
 * position. Binding the last row asks the pagination listener for more data.
 */
package com.elberex.myteam.screens.employees_tab.check_required

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.services.OnDownScrollListener
import com.elberex.core.string
import com.elberex.myteam.R
import com.elberex.myteam.data.models.MaterialAttemptModel
import com.elberex.myteam.data.models.MaterialAttemptModuleModel

class CheckRequiredListAdapter(
        private val pagination: OnDownScrollListener,
        private val groupClickListener: (MaterialAttemptModuleModel, Int) -> Unit,
        private val materialClickListener: (MaterialAttemptModel, Int) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val source = mutableMapOf<MaterialAttemptModuleModel, List<MaterialAttemptModel>>()
    /**
     * Mixed list of module headers and attempts; the class of each element picks its view type and
     * holder.
     */
    private val items = arrayListOf<Any>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TypeGroup -> GroupHolder(
                    inflater.inflate(R.layout.item_employee_material_attempt_group, parent, false),
                    { holder ->
                        val position = holder.absoluteAdapterPosition
                        // absoluteAdapterPosition can be RecyclerView.NO_POSITION (-1) while the
                        // holder is not bound to a position; getOrNull then returns null, and the
                        // type check drops the click.
                        val item = items.getOrNull(position)
                        if (item is MaterialAttemptModuleModel)
                            groupClickListener.invoke(item, position)
                    }
            )
            TypeMaterial -> MaterialHolder(
                    inflater.inflate(R.layout.item_employee_material_attempt, parent, false),
                    { holder ->
                        val position = holder.absoluteAdapterPosition
                        val item = items.getOrNull(position)
                        if (item is MaterialAttemptModel)
                            materialClickListener.invoke(item, position)
                    }
            )
            else -> error("unknown viewType $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when {
            holder is MaterialHolder && item is MaterialAttemptModel -> holder.bind(item)
            holder is GroupHolder && item is MaterialAttemptModuleModel -> holder.bind(item)
        }

        // This fires every time the last row is bound, including when it is re-bound after
        // scrolling back. The listener must tolerate repeated calls.
        if (position == itemCount - 1)
            pagination.onScrollIsDown()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any element that is neither model type throws, so setItems must add only these two
        // types.
        return when (val item = items[position]) {
            is MaterialAttemptModuleModel -> TypeGroup
            is MaterialAttemptModel -> TypeMaterial
            else -> error("unknown viewType for $item")
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(modules: Map<MaterialAttemptModuleModel, List<MaterialAttemptModel>>) {
        source.clear()
        source.putAll(modules)

        items.clear()
        // Modules with no attempts are dropped. For example, {A: [m1, m2], B: []} becomes [A, m1,
        // m2]. Order follows the map's iteration order, which for mutableMapOf is insertion order.
        items.addAll(source
                .filterValues { entry -> entry.isNotEmpty() }
                .flatMap { item -> listOf(item.key) + item.value })

        // The whole list is replaced, so there is no diffing and every row is redrawn.
        notifyDataSetChanged()
    }

    class GroupHolder(
            val view: View,
            val clickListener: (holder: GroupHolder) -> Unit,
    ) : RecyclerView.ViewHolder(view) {

        private val title: TextView = itemView.findViewById(R.id.title)
        private val action: TextView = itemView.findViewById(R.id.action)

        init {
            // Only the action label is clickable on a header row. Material rows take clicks on the
            // whole row.
            action.setOnClickListener { clickListener(this) }
        }

        fun bind(item: MaterialAttemptModuleModel) {
            // The count comes from itemsCount and not from the number of attempts shown, so "Intro
            // (5)" can head fewer than five rows.
            title.text = item.module.name + " (${item.itemsCount})"
            // Only the first content type matters. An empty list falls back to "", which gets the
            // all-materials label.
            action.text = getActionName(item.module.contentTypes.firstOrNull() ?: "")
        }

        private fun getActionName(contentType: String): String {
            return if (contentType == "task")
                itemView.context.string(R.string.myteam_all_tasks_button_text)
            else itemView.context.string(R.string.myteam_reports_progress_all_materials_text)
        }
    }

    class MaterialHolder(
            val view: View,
            val clickListener: (holder: MaterialHolder) -> Unit,
    ) : RecyclerView.ViewHolder(view) {

        private val title: TextView = itemView.findViewById(R.id.title)
        private val description: TextView = itemView.findViewById(R.id.description)
        private val date: TextView = itemView.findViewById(R.id.date)

        init {
            itemView.setOnClickListener { clickListener(this) }
        }

        fun bind(model: MaterialAttemptModel) {
            title.text = model.materialName
            description.text = model.userName
            date.text = model.date
        }
    }

    companion object {
        const val TypeGroup = 0
        const val TypeMaterial = 1
    }
}
