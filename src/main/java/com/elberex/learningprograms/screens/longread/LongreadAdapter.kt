/*
 * Feeds the title and button rows of the longread page. Assigning items redraws every row. The
 * view type doubles as the layout id and as the stable id, so onCreateViewHolder inflates viewType
 * directly.
 */
package com.elberex.learningprograms.screens.longread

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.learning_programs.R

/**
 * A page's title or its button (the rows around the page's Markdown): a [ButtonComponent] row is
 * a button whose click goes to [listener] as [LongreadPresenter.NEXT], a [TitleComponent] row a heading.
 */
class LongreadAdapter(private val listener: OnComponentClickListener) : RecyclerView.Adapter<LongreadAdapter.Holder>() {

    init {
        // Stable ids come from getItemId, which returns the view type. Example: a title row and a
        // button row get the two layout ids.
        setHasStableIds(true)
    }

    var items: List<ComponentData> = emptyList()
        set(value) {
            field = value
            // The whole list is rebound on each assignment, with no diffing.
            notifyDataSetChanged()
        }

    /** The row's layout: the page shares view types among its adapters, and a layout id is no Markdown block's. */
    override fun getItemViewType(position: Int): Int =
        if (items[position].get<ButtonComponent>() != null) R.layout.item_longread_button else R.layout.item_longread_title

    override fun getItemId(position: Int): Long = getItemViewType(position).toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(viewType, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Both layouts must have a TextView as their root, or this cast throws.
        val text = holder.itemView as TextView
        val button = item.get<ButtonComponent>()
        text.text = button?.text ?: item.get<TitleComponent>()?.title
        // Only button rows get a listener. Title rows use another view type, so a title row never
        // reuses a holder that has one.
        if (button != null) text.setOnClickListener { listener.onComponentClick(item, LongreadPresenter.NEXT) }
    }

    override fun getItemCount(): Int = items.size

    class Holder(view: View) : RecyclerView.ViewHolder(view)
}
