/*
 * Shows a single-choice or multi-choice list of toggle buttons in a RecyclerView and tracks which
 * rows are checked. The adapter keeps its own list of selected positions, seeded from the items'
 * selected flags, and treats that list as the source of truth. Each bind copies a row's membership
 * in the list into its item before drawing it. A click first updates the list through setSelected,
 * then calls the optional listener with the item and its position. getSelectedItems returns items
 * in the order their positions were added.
 */
package com.elberex.core.dialogs.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R

class DialogButtonToggleAdapter(
    val items: List<Button>,
    val multiselect: Boolean,
    val onClickListener: ((Button, position: Int) -> Unit)? = null
) : RecyclerView.Adapter<DialogButtonToggleAdapter.ButtonHolder>() {

    class Button(val id: Int, val text: CharSequence, var selected: Boolean, val payload: Any?)

    class ButtonHolder(
        view: View,
        multiselect: Boolean,
        listener: (position: Int) -> Unit
    ) : RecyclerView.ViewHolder(view) {
        private val textView: CheckedTextView = view.findViewById(R.id.title)

        init {
            // The theme's checkbox or radio-button drawable is chosen once per holder and placed
            // at the row's end.
            val attr = if (multiselect) {
                android.R.attr.listChoiceIndicatorMultiple
            } else {
                android.R.attr.listChoiceIndicatorSingle
            }
            val drawable = with(view.context.obtainStyledAttributes(intArrayOf(attr))) {
                getDrawable(0).also { recycle() }
            }
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
            itemView.setOnClickListener { listener(absoluteAdapterPosition) }
        }

        fun bind(item: Button) {
            textView.text = item.text
            textView.isChecked = item.selected
        }
    }

    /**
     * Holds positions in the order they were selected. It can start with several entries, even in
     * single-choice mode, if several items arrive already selected.
     */
    private val selectedPositions = mutableListOf<Int>()

    init {
        // Stable ids come from Button.id, so ids should be unique within items.
        setHasStableIds(true)
        items.forEachIndexed { position, button ->
            if (button.selected) selectedPositions.add(position)
        }
    }

    override fun getItemId(position: Int): Long {
        return items[position].id.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_dialog_select_button, parent, false)

        return ButtonHolder(v, multiselect) { position ->
            setSelected(position)
            onClickListener?.invoke(items[position], position)
        }
    }

    override fun onBindViewHolder(holder: ButtonHolder, position: Int) {
        //Установим выбранность элемента при скролле и повторном биндинге
        items[position].selected = selectedPositions.contains(position)
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    fun setSelected(position: Int) {
        if (!multiselect) {
            // In single-choice mode the list is copied and cleared, and each old row is redrawn.
            // As a result, the toggle below always adds, so clicking the checked row keeps it
            // checked. Example: with [2] selected, clicking 5 gives [5], and clicking 5 again
            // still gives [5].
            selectedPositions.toList().also { selectedPositions.clear() }.forEach(::notifyItemChanged)
        }
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position)
        } else {
            selectedPositions.add(position)
        }
        notifyItemChanged(position)
    }

    fun getSelectedItems(): List<Button> {
        return selectedPositions.map { position -> items[position] }
    }

}
