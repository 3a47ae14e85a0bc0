/*
 * Inflates rewards_category_view into itself once and keeps its two texts. setData fills the name
 * and the points line from one ComponentData on each call.
 */
package com.elberex.core.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.data.CategoryComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.PointsComponent
import com.elberex.core.quantityString

/** A badge category: its name and the points of its awarded badges. */
class RewardsCategoryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val name: TextView
    private val points: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.rewards_category_view, this, true)
        name = findViewById(R.id.name)
        points = findViewById(R.id.points)
    }

    fun setData(data: ComponentData) {
        name.text = data.get<CategoryComponent>()?.let { it.category }
        // A missing PointsComponent counts as 0, so the points line still shows, using the plural
        // form for zero.
        val sum = data.get<PointsComponent>()?.points ?: 0
        // sum both picks the plural form and is inserted as the format argument, e.g. 1 selects
        // the singular string and fills in 1.
        points.text = context.quantityString(R.plurals.common_point_number_text, sum, sum)
    }
}
