/*
 * Binds one material row from its components: the icon is looked up from the type string, then the
 * title and description are set. An empty description hides its view. Taps are reported only when
 * the holder has data.
 */
package com.elberex.core.view.adapters.materials

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elberex.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.providers.ContentIconProvider

/** A tappable material row: its type's icon, its title and its description; a tap goes to [listener]. */
class MaterialItemComponentHolder(
    itemView: View,
    private val listener: OnComponentClickListener,
) : ComponentHolder(itemView) {
    private val icon: ImageView = itemView.findViewById(R.id.image)
    private val title: TextView = itemView.findViewById(R.id.title)
    private val description: TextView = itemView.findViewById(R.id.description)
    private val iconProvider = ContentIconProvider()

    init {
        itemView.setOnClickListener { actualData?.let { listener.onComponentClick(it) } }
    }

    override fun refreshState(actualData: ComponentData) {
        // A missing type is passed on as an empty string, so getIcon always receives a non-null
        // type.
        icon.setImageResource(iconProvider.getIcon(actualData[TypeStringComponent::class.java]?.type.orEmpty()))
        title.text = actualData[TitleComponent::class.java]?.title
        val text = actualData[DescriptionComponent::class.java]?.description
        description.text = text
        // Visibility is set on every refresh, so a reused holder shows the description again when
        // the new row has one.
        description.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
