/*
 * Binds a section header from a row's components: the title always, and the description only in
 * layouts that have a description view. A tap hands the row's data to the listener the adapter
 * passed in.
 */
package com.elberex.core.view.adapters.materials

import android.view.View
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener

/**
 * The header row of a group of materials: the group's title and, when it has one, its
 * description. A tap reports the group to [clickListener].
 */
class MaterialGroupComponentHolder(
    itemView: View,
    private val clickListener: OnComponentClickListener
) : ComponentHolder(itemView) {

    private val title: TextView = itemView.findViewById(R.id.title)
    /**
     * Nullable because findViewById returns null when the inflated layout has no such id; the safe
     * calls below then skip it.
     */
    private val description: TextView? = itemView.findViewById(R.id.description)

    init {
        itemView.setOnClickListener { actualData?.let { clickListener.onComponentClick(it) } }
    }

    override fun refreshState(actualData: ComponentData?) {
        // Reads the raw data map by class and casts safely, so a missing or mismatched entry
        // leaves the title empty.
        title.text = (actualData?.data?.get(TitleComponent::class.java) as? TitleComponent)?.title
        val text = (actualData?.data?.get(DescriptionComponent::class.java) as? DescriptionComponent)?.description
        description?.text = text
        // An empty description hides the view, so no blank gap is left under the title.
        description?.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
