/*
 * Binds a text button from the row's components and picks its colour from the indicator status. On
 * a tap it reports the row with its current adapter position added. The "locked" status both greys
 * the text and blocks the tap.
 */
package com.elberex.core.view.adapters.u441omponent_holders

import android.view.View
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.color
import com.elberex.core.data.AdapterPositionComponent
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IndicatorComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener

/**
 * A text button row: the ButtonComponent's text, coloured by its IndicatorComponent ("negative"
 * red, "locked" grey and not clickable, else the accent). A click reports the item with its
 * position (AdapterPositionComponent).
 */
class TextBtnHolder(
    itemView: View,
    private val clickListener: OnComponentClickListener
) : ComponentHolder(itemView) {
    private val text: TextView = itemView.findViewById(R.id.text_btn)

    init {
        itemView.setOnClickListener {
            val item = actualData ?: return@setOnClickListener
            // Locked buttons ignore taps here, since the view itself stays clickable.
            if (item[IndicatorComponent::class.java]?.status == "locked") return@setOnClickListener
            // The position is added to the row's own data before the callback, so the listener
            // reads it from the item. absoluteAdapterPosition is read at tap time.
            item += AdapterPositionComponent(absoluteAdapterPosition)
            clickListener.onComponentClick(item)
        }
    }

    override fun refreshState(actualData: ComponentData) {
        text.text = actualData[ButtonComponent::class.java]?.text
        // Any status other than the two named ones, or no status at all, gets the accent colour.
        val colour = when (actualData[IndicatorComponent::class.java]?.status) {
            "negative" -> R.color.wrong
            "locked" -> R.color.blackTransparent40
            else -> R.color.secondary
        }
        text.setTextColor(itemView.color(colour))
    }
}
