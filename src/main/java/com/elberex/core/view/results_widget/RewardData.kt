package com.elberex.core.view.results_widget

import com.elberex.core.data.Category
import com.elberex.core.services.dto.RewardDto

/** The "badge" widget as the server sends it: the badges and their categories. */
class RewardData(val badges: List<RewardDto>, val categories: List<Category>?) : WidgetData
