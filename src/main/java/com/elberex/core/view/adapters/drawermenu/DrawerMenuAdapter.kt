/*
 * Holds its own list of ComponentData rows plus one selected item. setItems and setSelected redraw
 * every row, while notifyItemChanged(item) redraws only that row. Binding reads the title, the
 * image or error drawable, and the new-items count from each row's components.
 */
package com.elberex.core.view.adapters.drawermenu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.R
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.ImageErrorComponent
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.OnComponentClickListener

/**
 * The module rows of the navigation drawer: icon, title and new-items count; the selected row is
 * highlighted, and a tap is passed on as "item".
 */
class DrawerMenuAdapter(private val listener: OnComponentClickListener) :
    RecyclerView.Adapter<DrawerMenuAdapter.Holder>() {

    private val items = mutableListOf<ComponentData>()
    /**
     * onBindViewHolder compares this by reference, so it must be the very object held in items; an
     * equal copy highlights nothing.
     */
    private var selected: ComponentData? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ElberexImageComponentView = view.findViewById(R.id.icon)
        val title: TextView = view.findViewById(R.id.title)
        val count: TextView = view.findViewById(R.id.count)
    }

    fun setItems(items: List<ComponentData>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun setSelected(item: ComponentData) {
        selected = item
        notifyDataSetChanged()
    }

    fun notifyItemChanged(item: ComponentData) {
        // indexOf uses equals. An item not in the list is ignored rather than notifying position
        // -1.
        items.indexOf(item).takeIf { it >= 0 }?.let { notifyItemChanged(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_drawer_menu, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = (item.data[TitleComponent::class.java] as? TitleComponent)?.title
        val image = (item.data[ImageComponent::class.java] as? ImageComponent)?.image
        // The error drawable is used only when there is no image. With neither, the icon keeps
        // whatever the recycled holder last showed.
        if (image != null) {
            holder.icon.setImage(image)
        } else {
            (item.data[ImageErrorComponent::class.java] as? ImageErrorComponent)?.let {
                holder.icon.setImageResource(it.drawableRes)
            }
        }
        // No IsNewCountComponent counts as 0, and a count of 0 or less hides the badge; 3 shows
        // "3".
        val count = (item.data[IsNewCountComponent::class.java] as? IsNewCountComponent)?.count ?: 0
        holder.count.text = count.toString()
        holder.count.visibility = if (count > 0) View.VISIBLE else View.GONE
        holder.itemView.isSelected = item === selected
        // A new listener is set on every bind, so a recycled row reports its current item, always
        // with the fixed tag "item".
        holder.itemView.setOnClickListener { listener.onComponentClick(item, "item") }
    }

    override fun getItemCount(): Int = items.size
}
