package com.elberex.core.view.results_widget

import com.elberex.core.data.ComponentData

/** The "badge" widget as shown: category rows (with their points) and badge cards. */
class RewardDataComponent(
    val categoriesData: List<ComponentData>,
    val badgesData: List<ComponentData>
) : WidgetData
