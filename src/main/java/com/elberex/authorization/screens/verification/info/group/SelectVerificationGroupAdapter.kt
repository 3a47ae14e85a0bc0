/*
 * Shows verification groups as radio-button rows, reports tapped groups to a listener, and asks
 * the pagination listener for more whenever the last row is bound. Callers replace the whole list
 * with setItems and mark one group with setSelectedId. The selection is stored as an id rather
 * than a position, so it is still applied after the list is replaced.
 */
package com.elberex.authorization.screens.verification.info.group

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.R
import com.elberex.authorization.data.models.VerificationGroupModel
import com.elberex.core.services.OnDownScrollListener

class SelectVerificationGroupAdapter(
    private val pagination: OnDownScrollListener,
    private val listener: (VerificationGroupModel) -> Unit,
) : RecyclerView.Adapter<SelectVerificationGroupAdapter.GroupHolder>() {

    /**
     * The holder passes itself to the callback, so the adapter reads the row's position at tap
     * time rather than when the holder was created.
     */
    class GroupHolder(view: View, clickListener: (GroupHolder) -> Unit) :
        RecyclerView.ViewHolder(view) {
        private val description: TextView = itemView.findViewById(R.id.description)
        private val button: RadioButton = itemView.findViewById(R.id.title)
        private val parentIcon: View = itemView.findViewById(R.id.parent_icon)

        init {
            itemView.setOnClickListener {
                clickListener.invoke(this)
            }
        }

        fun bind(item: VerificationGroupModel, selected: Boolean) {

            // A null path hides the description. Any non-null path, even an empty one, is shown.
            item.path.also {
                if(it != null) {
                    description.visibility = View.VISIBLE
                    description.text = it
                } else {
                    description.visibility = View.GONE
                }
            }

            // A Parent group shows the icon and a prefixed title, so the name "A" is displayed as
            // "... / A".
            if(item.type == VerificationGroupModel.Type.Parent) {
                parentIcon.visibility = View.VISIBLE
                button.text = "... / ${item.name}"
            } else {
                parentIcon.visibility = View.GONE
                button.text = item.name
            }

            button.isChecked = selected

        }
    }

    private val items: MutableList<VerificationGroupModel> = mutableListOf()

    /**
     * The NO_POSITION check skips taps on a holder that has no current adapter position, such as
     * one being removed.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupHolder {
        return GroupHolder(
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_select_radiobutton, parent, false),
            clickListener = { holder ->
                val position = holder.absoluteAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    listener.invoke(items[position])
                }
            }
        )
    }

    /**
     * It starts at -1, so at first only a group whose id is -1 would be drawn as checked.
     */
    private var selectedId: Int = -1

    override fun onBindViewHolder(holder: GroupHolder, position: Int) {
        val item = items[position]
        holder.bind(item, selectedId == item.id)

        // This runs every time the last row is bound, including rebinds from notifyItemChanged, so
        // onScrollIsDown can be called more than once for the same end of list.
        if (position == itemCount - 1) pagination.onScrollIsDown()
    }

    override fun getItemCount(): Int = items.size

    fun setItems(items: List<VerificationGroupModel>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun setSelectedId(selectedId: Int) {
        // Both indices are looked up before selectedId changes. For example, moving from id 5 at
        // index 2 to id 9 at index 0 redraws rows 2 and 0. An id absent from the list gives -1,
        // and nothing is redrawn for that side.
        val newSelectedIndex = items.indexOfFirst { it.id == selectedId }
        val oldSelectedIndex = items.indexOfFirst { it.id == this.selectedId }
        this.selectedId = selectedId

        if (oldSelectedIndex in 0 until itemCount) {
            notifyItemChanged(oldSelectedIndex)
        }

        if (newSelectedIndex != -1) {
            notifyItemChanged(newSelectedIndex)
        }

    }

}
