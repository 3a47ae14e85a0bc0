/*
 * Shows a full-screen bottom sheet where the user picks one or several options from a searchable
 * list, then hands the chosen options back through onSelect. The dialog wires a toolbar search
 * field, an empty-state view and a submit button around OptionAdapter, which owns the current
 * selection as a list of ids. Search only changes which options the adapter shows. The selection
 * survives filtering because it is kept by id, and submit maps those ids back onto the full
 * options list.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.notification.Dialog
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.addOnChangeListener
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.view.CustomSearchView
import com.elberex.core.view.DebouncedQueryTextListener
import com.elberex.core.view.ElberexButtonView
import com.elberex.tasks.R
import kotlin.math.min

/**
 * selectedIds is the starting selection. multiple switches between checkbox rows that toggle
 * freely and radio rows that hold one id.
 */
class FieldDropDownDialog(
    private val options: List<Option>,
    private val selectedIds: List<Int>,
    private val multiple: Boolean,
    private val onSelect: (List<Option>) -> Unit,
) : Dialog() {

    override fun create(context: Context): android.app.Dialog {
        var view = LayoutInflater.from(context).inflate(R.layout.dialog_task_field_drop_down, null) as ViewGroup

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        val emptyView = view.findViewById<EmptyFrameView>(R.id.empty_view)
        val listView = view.findViewById<RecyclerView>(R.id.list)
        val submitButton = view.findViewById<ElberexButtonView>(R.id.submit)

        // Runs after every row click with the adapter's selection, so the submit button shows only
        // while at least one id is selected.
        val listAdapter = OptionAdapter { selectedIds ->
            if (selectedIds.isNotEmpty()) {
                submitButton.visibility = View.VISIBLE
            } else {
                submitButton.visibility = View.GONE
            }
        }

        emptyView.state = EmptyFrameView.State.Search

        listAdapter.setMultiple(multiple)
        // This runs before setItems, so no row is found to notify yet. The ids are only stored,
        // and rows read them when they are first bound.
        listAdapter.setSelected(selectedIds)

        // The empty view appears when the listener reports 0, for example when a search matches no
        // option name.
        listAdapter.addOnChangeListener {
            if (it == 0) {
                emptyView.visibility = View.VISIBLE
            } else {
                emptyView.visibility = View.GONE
            }
        }

        toolbar.inflateMenu(R.menu.menu_search)

        listAdapter.setItems(options)

        toolbar
            .menu
            .findItem(R.id.search)
            .actionView
            .let { it as CustomSearchView }
            .setOnQueryTextListener(object : DebouncedQueryTextListener() {
                override fun onQueryDebounce(text: String) {
                    // Filters the full options list, not the shown one, by a case-insensitive
                    // substring match. An empty query therefore brings every option back.
                    listAdapter.setItems(options.filter { it.name.contains(text, true) })
                }
            })


        listView.adapter = listAdapter
        listView.layoutManager = LinearLayoutManager(context)

        return BaseBottomSheetDialog.Builder(context)
            .view(view)
            .closable(true)
            .fullscreen(true)
            .dialog {
                toolbar.setNavigationOnClickListener { dismiss() }

                // The ids come from the adapter, so options hidden by the current search but still
                // selected are included in the result.
                submitButton.setOnClickListener {
                    val ids = listAdapter.getSelectedIds()
                    onSelect(options.filter { ids.contains(it.id) })
                    dismiss()
                }
            }
            .behavior {
                // With dragging off, the toolbar navigation button and the submit button are the
                // ways out that this code wires.
                isDraggable = false
            }
            .build()
    }

    class Option(
        val id: Int,
        val name: String,
    )

    class OptionAdapter(
        private val onSelect: (List<Int>) -> Unit,
    ) : RecyclerView.Adapter<OptionAdapter.OptionHolder>() {

        /**
         * Chooses the row layout through getItemViewType and changes how a click toggles selection
         * in setSelected(id, value).
         */
        private var multiple = false

        private val items: MutableList<Option> = mutableListOf()

        /**
         * Shared selection state for clicks, binding and getSelectedIds. Ids may belong to options
         * that the current filter hides.
         */
        private val selectedIds = mutableListOf<Int>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                if (viewType == TypeMultiple) R.layout.item_dropdown_checkbox else R.layout.item_dropdown_radio,
                parent,
                false
            )

            // A click flips the item's selected state. In single mode, clicking the already
            // selected radio row does nothing, because deselection is only applied when multiple
            // is true.
            return OptionHolder(view) {
                val item = getItem(it.bindingAdapterPosition)

                setSelected(item.id, !selectedIds.contains(item.id))
                onSelect(selectedIds)
            }
        }

        override fun onBindViewHolder(holder: OptionHolder, position: Int) {
            val item = getItem(position)

            holder.bind(item)
            holder.setSelected(selectedIds.contains(item.id))
        }

        /**
         * The payload step sets the checked state directly. The base implementation then falls
         * back to the full bind, which sets the checked state again from selectedIds.
         */
        override fun onBindViewHolder(holder: OptionHolder, position: Int, payloads: MutableList<Any>) {
            if (payloads.isNotEmpty()) {
                payloads.map { payload ->
                    when (payload) {
                        is SelectPayload -> holder.setSelected(payload.value)
                        else -> Unit
                    }
                }
            }

            super.onBindViewHolder(holder, position, payloads)
        }

        override fun getItemViewType(position: Int): Int {
            return if (multiple) {
                TypeMultiple
            } else {
                TypeSingle
            }
        }

        /**
         * Reuses rows by position rather than diffing. For example, going from 5 items to 3
         * changes rows 0 to 2 and removes rows 3 to 4. Going from 2 to 6 changes rows 0 to 1 and
         * inserts rows 2 to 5.
         */
        fun setItems(items: List<Option>) {
            val countDiff = items.count() - this.items.count()
            val countMin = min(this.items.count(), items.count())

            this.items.clear()
            this.items.addAll(items)

            notifyItemRangeChanged(0, countMin)

            if (countDiff > 0) {
                notifyItemRangeInserted(countMin, countDiff)
            } else if (countDiff < 0) {
                notifyItemRangeRemoved(countMin, -countDiff)
            }
        }

        /**
         * In single mode, selecting an id first clears the old selection and marks those rows
         * unchecked. Deselecting is ignored unless multiple is true. Only rows whose selection
         * changed are notified, each with a SelectPayload.
         */
        private fun setSelected(id: Int, value: Boolean) {
            val oldSelectedIds = mutableListOf<Int>()
            val newSelectedIds = mutableListOf<Int>()

            if (value) {
                if (!multiple) {
                    oldSelectedIds.addAll(selectedIds)
                    selectedIds.clear()
                }

                newSelectedIds.add(id)
                selectedIds.add(id)
            } else {


                if (multiple) {
                    oldSelectedIds.add(id)
                    selectedIds.remove(id)
                }
            }

            items
                .withIndex()
                .map {
                    if (oldSelectedIds.contains(it.value.id)) {
                        notifyItemChanged(it.index, SelectPayload(false))
                    } else if (newSelectedIds.contains(it.value.id)) {
                        notifyItemChanged(it.index, SelectPayload(true))
                    }
                }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        fun getItem(position: Int): Option {
            return items[position]
        }

        fun setMultiple(multiple: Boolean) {
            this.multiple = multiple

            // Rebinds every row so getItemViewType runs again and the right checkbox or radio
            // layout is used.
            notifyItemRangeChanged(0, itemCount)
        }

        fun setSelected(ids: List<Int>) {
            // Collects the union of the previous and the new ids so that every row touched by the
            // change is looked up. Ids not in items give -1 and are dropped.
            val oldSelectedIds = selectedIds.toMutableSet() + ids

            selectedIds.clear()
            selectedIds.addAll(ids)

            oldSelectedIds
                .map { id ->
                    items
                        .indexOfFirst { it.id == id }

                }
                .filter { it != -1 }
                .map { notifyItemChanged(it, SelectPayload(true)) }
        }

        fun getSelectedIds(): List<Int> {
            // Returns the adapter's own mutable list, so later clicks change what a caller holds.
            return selectedIds
        }

        class OptionHolder(
            view: View,
            onClick: (OptionHolder) -> Unit
        ) : RecyclerView.ViewHolder(view) {

            private val titleView = itemView.findViewById<TextView>(R.id.item)

            init {
                itemView.setOnClickListener { onClick(this) }
            }

            fun bind(item: Option) {
                titleView.text = item.name
            }

            fun setSelected(value: Boolean) {
                // The checked state is applied only when the title view in the inflated row layout
                // is Checkable.
                if (titleView is Checkable) {
                    (titleView as Checkable).isChecked = value
                }
            }
        }

        class SelectPayload(val value: Boolean)

        companion object {
            const val TypeMultiple = 1
            const val TypeSingle = 2
        }
    }
}
