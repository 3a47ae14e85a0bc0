/*
 * Shows answer rows built from ComponentData: each row reads its title, its text and an optional
 * note line from the row's components. The whole list is replaced at once by setItems, and a tap
 * on a row passes that row's data to the optional listener. Subclasses build on the protected item
 * list and setItems.
 */
package com.elberex.myteam.screens

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ProgressDescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.gone
import com.elberex.core.visible
import com.elberex.myteam.R

/**
 * Rows of a member's answers: the question ([TitleComponent]), the answer ([DescriptionComponent])
 * and a line under it ([ProgressDescriptionComponent]: right or wrong, a comment), when there is one.
 */
open class AnswerRowsAdapter(private val listener: ((ComponentData) -> Unit)? = null) : RecyclerView.Adapter<AnswerRowsAdapter.Holder>() {

    /**
     * Owned by the adapter and changed only through setItems, so the list and the shown rows stay
     * in step.
     */
    protected val items = mutableListOf<ComponentData>()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(list: List<ComponentData>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_myteam_answer, parent, false)).apply {
            // The position is read at tap time, so a reused holder reports its current row;
            // getOrNull returns null when the position is NO_POSITION (-1), and the tap is
            // dropped.
            itemView.setOnClickListener { items.getOrNull(absoluteAdapterPosition)?.let { listener?.invoke(it) } }
        }

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position])

    override fun getItemCount(): Int = items.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = view.findViewById(R.id.title)
        private val description: TextView = view.findViewById(R.id.description)
        private val note: TextView = view.findViewById(R.id.note)

        /**
         * A row without a title or description component gets null text, which clears what a
         * reused holder showed before.
         */
        fun bind(item: ComponentData) {
            title.text = item.get<TitleComponent>()?.title
            description.text = item.get<DescriptionComponent>()?.description
            val line = item.get<ProgressDescriptionComponent>()?.description
            // Both branches are needed because holders are reused: a row without a note must hide
            // one left visible by an earlier row.
            if (line.isNullOrEmpty()) note.gone() else {
                note.text = line
                note.visible()
            }
        }
    }
}
