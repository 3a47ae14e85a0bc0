/*
 * Copies the badge fields out of the server object once, so later changes to the copy stay local
 * to the app's badge.
 */
package com.elberex.core.data

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.core.services.dto.RewardDto

/** A badge as the app shows it: the server's [RewardDto] and the name of its category. */
class Reward(dto: RewardDto, val categoryName: String?) {
    val id: Int = dto.id
    val name: String? = dto.name
    val icon: ApiFile? = dto.icon
    val categoryId: Int = dto.categoryId
    val scores: Int = dto.scores
    val isAwarded: Boolean = dto.isAwarded
    val comment: String? = dto.comment
    val assignmentId: Int = dto.assignmentId
    val awardDate: Long = dto.awardDate
    /**
     * Mutable so the badge can stop counting as new without touching the server object.
     */
    var isNew: Boolean = dto.isNew

    /** Hides the category label when the badges shown together all come from one category. */
    var hideCategory: Boolean = false

    /**
     * Kept private and read only through isAvailable().
     */
    private val available = dto.isAvailable

    /** Whether the badge can still be opened (the company has not withdrawn it). */
    fun isAvailable(): Boolean = available
}
