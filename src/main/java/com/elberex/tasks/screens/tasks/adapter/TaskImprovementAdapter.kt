/*
 * Shows one clickable card with the count of tasks needing improvement, or no card at all. The
 * caller pushes the count through setCheckingCount, which refreshes the whole list. The item
 * count, the stable id and the holder's binding all read that count.
 */
package com.elberex.tasks.screens.tasks.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.gone
import com.elberex.core.visible
import com.elberex.tasks.R

class TaskImprovementAdapter(private val onClickListener: () -> Unit) : RecyclerView.Adapter<TaskImprovementAdapter.RevisionHolder>() {

    /**
     * Drives both the card's presence and its text; zero or a negative value hides the card
     * entirely.
     */
    private var count: Int = 0

    init {
        // The single card always has the fixed id 1, so it keeps its identity across full
        // refreshes.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RevisionHolder =
        RevisionHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_widget_revision_card, parent, false)
        ) {
            // The holder passed in is ignored; every tap simply invokes the screen's callback.
            onClickListener.invoke()
        }

    override fun onBindViewHolder(holder: RevisionHolder, position: Int) {
        holder.bind(count)
    }

    override fun getItemCount(): Int = if (count > 0) 1 else 0

    fun setCheckingCount(count: Int) {
        this.count = count
        // A full data-set change is signalled, since the card may appear, disappear or change
        // text.
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long = 1

    class RevisionHolder(view: View, clickListener: (RevisionHolder) -> Unit) : RecyclerView.ViewHolder(view) {

        private val description = itemView.findViewById<StatusTextView>(R.id.description)
        private val title = itemView.findViewById<TextView>(R.id.title)

        init {
            itemView.setOnClickListener { clickListener.invoke(this) }
        }

        fun bind(count: Int) {
            title.text = itemView.context.getString(R.string.common_needs_improvement_status_text)
            val resources = itemView.context.resources
            // A positive count gets the NEW status and plural text, for example 3 gives the plural
            // form for three; otherwise the text is cleared and hidden.
            if (count > 0) {
                description.setStatus(StatusMaterial.NEW)
                description.text = resources.getQuantityString(
                    R.plurals.myteam_widget_require_verification_task_quantity_text,
                    count,
                    count
                )
                description.visible()
            } else {
                description.text = ""
                description.gone()
            }
        }
    }
}
