/*
 * Shows a full-screen bottom sheet listing drafts, where the user either picks one draft to
 * continue or starts a new one. The chosen id is kept in two places: the local currentId inside
 * create and the adapter's own selectedId. The adapter reports every tap back through its
 * callback, which updates currentId and relabels the positive button. The negative button reports
 * Select.New. The positive button reports Select.Draft with the current id, or calls onBackClick
 * when nothing is selected. Both buttons then dismiss the sheet.
 */
package com.elberex.tasks.screens.process.dialogs

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.dialogs.BaseBottomSheetDialog
import com.elberex.core.view.ElberexButtonView
import com.elberex.tasks.R

class SelectDraftDialog(
    private val items: List<Item>,
    private val selectedId: Int?,
    private val onClick: (Select) -> Unit,
    private val onBackClick: () -> Unit,
) : Dialog() {

    /**
     * Result passed to onClick: Draft carries the chosen item id, New asks for a fresh draft.
     */
    sealed class Select {

        class Draft(val id: Int) : Select()

        class New : Select()
    }

    override fun create(context: Context): android.app.Dialog {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.dialog_drafts_select, null)

        val positiveButton = view.findViewById<ElberexButtonView>(R.id.positive)
        val negativeButton = view.findViewById<View>(R.id.negative)
        val list = view.findViewById<RecyclerView>(R.id.list)

        // Captured by the adapter callback and the positive button listener, so both see the
        // latest selection; null means no draft is chosen.
        var currentId: Int? = selectedId

        list.adapter = DraftAdapter(
            items = items,
            selectedId = currentId
        ) { next ->
            currentId = next
            positiveButton.updateButton(currentId)
        }

        // Sets the label before any tap, so a preselected id opens with the continue text instead
        // of the close text.
        positiveButton.updateButton(currentId)

        list.layoutManager = LinearLayoutManager(context)

        return BaseBottomSheetDialog.Builder(context)
            .view(view)
            .fullscreen(true)
            .closable(false)
            .behavior { isDraggable = false }
            .dialog {
                negativeButton.setOnClickListener {
                    onClick(Select.New())
                    dismiss()
                }

                positiveButton.setOnClickListener {
                    // With no selection the positive button acts as a close button and calls
                    // onBackClick instead of reporting a draft.
                    currentId?.let {
                        onClick(Select.Draft(it))
                    } ?: onBackClick()
                    dismiss()
                }
            }
            .build()
    }

    private fun ElberexButtonView.updateButton(id: Int?) {
        if (id != null) {
            setText(R.string.common_continue_button)
        } else {
            setText(R.string.tasks_draft_in_draft_close_btn)
        }
    }

    class DraftAdapter(
        private val items: List<Item>,
        private var selectedId: Int?,
        private val onClick: (Int?) -> Unit,
    ) :
        RecyclerView.Adapter<DraftAdapter.DraftHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DraftHolder {
            return DraftHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_dialog_draft_option, parent, false)
            ) {
                // The position is read at tap time, so the lookup follows the item the row
                // currently shows.
                val item = items[it.bindingAdapterPosition]
                setSelected(item.id)
                // Reports the value after toggling, so tapping the selected row sends null and the
                // positive button switches to its close label.
                onClick.invoke(selectedId)
            }
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: DraftHolder, position: Int) {
            val item = items[position]
            holder.bind(item, selectedId == item.id)
        }

        // Tapping the already selected item clears the selection.
        private fun setSelected(id: Int) {
            // Example: selectedId 5 and a tap on 7 gives selectedId 7 and rebinds rows 7 and 5; a
            // second tap on 7 gives prevId 7 and clears the selection to null.
            val prevId = selectedId
            selectedId = id

            if (prevId != null && prevId == id) {
                selectedId = null
            }

            // Only rows whose id matches the tapped or previous id are rebound, so their highlight
            // refreshes without redrawing the list; if ids repeat, every matching row is rebound.
            items.forEachIndexed { index, item ->
                if (item.id == id || (prevId != null && item.id == prevId)) {
                    notifyItemChanged(index)
                }
            }
        }

        class DraftHolder(view: View, onClick: (DraftHolder) -> Unit) :
            RecyclerView.ViewHolder(view) {

            /**
             * Requires the root view of item_dialog_draft_option to be a TextView, otherwise the
             * cast throws.
             */
            private val titleView = itemView as TextView

            init {
                itemView.setOnClickListener { onClick(this) }
            }

            fun bind(item: Item, isSelected: Boolean) {
                titleView.text = item.title
                // The view's selected state lets selector drawables and colours highlight the
                // chosen row.
                titleView.isSelected = isSelected
            }
        }
    }

    class Item(val id: Int, val title: String)
}
