/*
 * Single-row adapter for the card. The count is held here and pushed in by setCount, which redraws
 * only row 0; binding shows either a highlighted count text or a no-tasks text.
 */
package com.elberex.myteam.screens.materials_tab.material_list.check_widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.quantityString
import com.elberex.myteam.R

/** The "tasks to check" card above a material list: the count of answers waiting; a click opens them. */
class MaterialCheckingAdapter(private val onClick: () -> Unit) : RecyclerView.Adapter<MaterialCheckingAdapter.Holder>() {

    /**
     * -1 until setCount is called, and it binds like zero, showing the no-tasks text.
     */
    private var count = -1

    init {
        setHasStableIds(true)
    }

    fun setCount(count: Int) {
        this.count = count
        notifyItemChanged(0)
    }

    /**
     * The one row always has id 0, so its stable id stays the same across every rebind.
     */
    override fun getItemId(position: Int): Long = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_tasks_widget_card, parent, false)).apply {
            itemView.setOnClickListener { onClick() }
        }

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(count)

    override fun getItemCount(): Int = 1

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val description: StatusTextView = view.findViewById(R.id.description)

        fun bind(count: Int) {
            // Only a positive count shows the number with the NEW status; 0 and -1 both fall
            // through to the ASSIGNED status and the no-task title.
            if (count > 0) {
                description.setStatus(StatusMaterial.NEW)
                description.text = itemView.context.quantityString(
                    R.plurals.myteam_widget_require_verification_task_quantity_text, count, count
                )
            } else {
                description.setStatus(StatusMaterial.ASSIGNED)
                description.setText(R.string.myteam_tasks_error_no_task_title)
            }
        }
    }
}
