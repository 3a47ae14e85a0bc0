/*
 * Shows dialog buttons in a RecyclerView, with each row's text colored by its button type. The
 * adapter inflates each row and gives its holder a click callback. When a row is clicked, the
 * callback reads the holder's current position and passes the matching Button and that position to
 * the listener supplied by the caller.
 */
package com.elberex.core.dialogs.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R
import com.elberex.core.color

class DialogButtonAdapter(
    val items: List<Button>,
    val listener: (Button, position: Int) -> Unit
) : RecyclerView.Adapter<DialogButtonAdapter.ButtonViewHolder>() {
    
    
    class Button(
        val id: Int,
        val title: String,
        val type: Type
    ) {
        enum class Type { Positive, Negative, Disabled }
    }
    
    class ButtonViewHolder(v: View, listener: (ButtonViewHolder) -> Unit) : RecyclerView.ViewHolder(v) {
        private val title: TextView = v.findViewById(R.id.text_btn)
    
        init {
            // The holder passes itself instead of a position, so the position is looked up only
            // when the click happens.
            v.setOnClickListener { listener(this) }
        }
    
        fun bind(item: Button) {
            title.text = item.title
            val colorFromRes = with(itemView.context) {
                // Each type maps to one color resource. Disabled changes only the color: clicks on
                // a Disabled row still reach the listener.
                when (item.type) {
                    Button.Type.Positive -> color(R.color.secondary)
                    Button.Type.Negative -> color(R.color.wrong)
                    Button.Type.Disabled -> color(R.color.blackTransparent40)
                }
            }
            title.setTextColor(colorFromRes)
        }
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_dialog_text_btn, parent, false)
        return ButtonViewHolder(v) { holder ->
            val position = holder.absoluteAdapterPosition
            listener(items[position], position)
        }
    }
    
    override fun onBindViewHolder(holder: ButtonViewHolder, position: Int) {
        holder.bind(items[position])
    }
    
    override fun getItemCount(): Int {
        return items.size
    }
    
}
