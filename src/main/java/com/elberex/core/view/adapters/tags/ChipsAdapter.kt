/*
 * Keeps a copy of the tag rows, which set replaces whole, and inflates one tag view per row.
 * Binding shows the row's title and reports a tap to the presenter, passing ACTION along with the
 * item.
 */
package com.elberex.core.view.adapters.tags

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener

/** Tags as chips; a tapped tag goes to [presenter] (when it is an [OnComponentClickListener]) with [ACTION]. */
class ChipsAdapter<PRESENTER>(private val presenter: PRESENTER) : RecyclerView.Adapter<ChipsAdapter.Holder>() {
    private val items = mutableListOf<ComponentData>()

    fun set(tags: List<ComponentData>) {
        items.clear()
        items.addAll(tags)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_tag, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // A row without a TitleComponent shows no text.
        holder.text.text = item.get<TitleComponent>()?.title
        // When the presenter is not an OnComponentClickListener, the tap is ignored.
        holder.text.setOnClickListener { (presenter as? OnComponentClickListener)?.onComponentClick(item, ACTION) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.tags_title)
    }

    companion object {
        const val ACTION = "tag"
    }
}
