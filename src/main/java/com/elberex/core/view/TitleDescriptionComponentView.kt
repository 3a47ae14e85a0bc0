/*
 * Builds its two TextViews in code inside a vertical LinearLayout, title above description.
 * setComponent rewrites text and visibility on every call from the TitleDescriptionComponent in
 * the ComponentData.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleDescriptionComponent

/**
 * A headline over a description, from a [TitleDescriptionComponent]: the headline in the
 * component's colour resource; no description hides its line; no component hides both.
 */
class TitleDescriptionComponentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val title = TextView(context)
    private val description = TextView(context)

    init {
        orientation = VERTICAL
        addView(title)
        addView(description)
    }

    fun setComponent(componentData: ComponentData) {
        val component = componentData.data[TitleDescriptionComponent::class.java] as? TitleDescriptionComponent
        title.visibility = if (component == null) View.GONE else View.VISIBLE
        title.text = component?.titleText
        // Here textColor is a colour resource id, resolved through ContextCompat. With no
        // component the title keeps its last colour.
        component?.let { title.setTextColor(ContextCompat.getColor(context, it.textColor)) }
        description.text = component?.descriptionText
        // Null and empty both hide the description, so an empty string leaves no blank line; a
        // missing component falls into the same case.
        description.visibility = if (component?.descriptionText.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
