/*
 * The adapter keeps its own list of component items and binds each one to a row with a title, a
 * joined type line and a status mark. setData swaps in a whole new list, and binding reads
 * optional components, so a missing component leaves text empty or drops a part of the line.
 */
package com.elberex.learningprograms.screens.interactions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.HasStatisticComponent
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.quantityString
import com.elberex.core.view.SuccessIndicatorComponentView
import com.elberex.learning_programs.R

/**
 * Rows of a video's interactions: the name, then the type, the points it gives (when any) and
 * "done" with a passed mark once answered; a tap goes to [onClick].
 */
class ListInteractionsAdapter(private val onClick: (ComponentData) -> Unit) :
    RecyclerView.Adapter<ListInteractionsAdapter.Holder>() {

    private val items = mutableListOf<ComponentData>()

    /**
     * Replaces the list rather than appending, and redraws every row because no diff is computed.
     */
    fun setData(data: List<ComponentData>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_program_material, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        val context = holder.itemView.context
        // The answered flag drives both the done text and the status mark below.
        val answered = item.contains(HasStatisticComponent)
        // Any type other than "video" or "dnd", including null, shows as a question.
        val type = when (item.get<TypeStringComponent>()?.type) {
            "video" -> R.string.common_video_text
            "dnd" -> R.string.lp2_interaction_dnd_text
            else -> R.string.lp2_interaction_question_text
        }
        // Zero, negative or missing points drop this part; for example, 5 points gives the plural
        // text formatted with 5.
        val points = item.get<PointsComponent>()?.points?.takeIf { it > 0 }
            ?.let { context.quantityString(R.plurals.learn_points_for_interactive_text, it, it) }
        holder.title.text = item.get<TitleComponent>()?.title
        // listOfNotNull drops absent parts, so a row with no points that is not answered shows
        // only the type text with no stray separator.
        holder.type.text = listOfNotNull(context.getString(type), points, context.getString(R.string.lp2_interaction_done_text).takeIf { answered })
            .joinToString(" · ")
        // Both branches set the status because holders are reused; without clear, a recycled row
        // would keep an earlier success mark.
        if (answered) holder.status.setSuccess() else holder.status.clear()
        holder.itemView.setOnClickListener { onClick(item) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
        val type: TextView = view.findViewById(R.id.type)
        val status: SuccessIndicatorComponentView = view.findViewById(R.id.status)
    }
}
