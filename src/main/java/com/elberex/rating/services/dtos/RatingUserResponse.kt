/*
 * The success envelope of the user rating call. It holds the user's totals plus the tasks,
 * answers, events, materials, badges, categories and KPI that the details screen is built from.
 */
package com.elberex.rating.services.dtos

import com.elberex.core.data.Category
import com.elberex.core.services.dto.RewardDto

/** A user's rating details as the server answers them. */
class RatingUserResponse(val success: Success) {

    /**
     * The lists default to empty when the object is built without them.
     */
    class Success(
        val user: User,
        val tasks: List<RatingTaskDto> = emptyList(),
        val answers: List<RatingTaskAnswerDto> = emptyList(),
        val events: List<RatingEventDto> = emptyList(),
        val materials: List<MaterialsDto> = emptyList(),
        val badges: List<RewardDto> = emptyList(),
        val categories: List<Category> = emptyList(),
        val kpi: List<KpiDto> = emptyList()
    )

    /** The user's [place] and [points] in the rating. */
    class User(val id: Int = 0, val name: String? = null, val place: Int = 0, val points: Int = 0, val avatar: String? = null)
}
