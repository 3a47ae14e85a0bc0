package com.elberex.rating.data.beans

import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.ComponentData
import com.elberex.core.view.results_widget.RewardDataComponent

/**
 * The head of a user's rating details: place ([number]), points ([keyPoints]), name and avatar,
 * the user's badges and the KPI groups ([mappedKPI], for the KPI list).
 */
class HeaderBean(
    val userId: Int,
    val number: Int,
    val keyPoints: Int,
    val name: String?,
    val image: Image,
    val rewardDataComponent: RewardDataComponent,
    val mappedKPI: Map<ComponentData, List<ComponentData>>,
    val isCurrentUser: Boolean
)
