package com.elberex.core.services.dto

import com.elberex.commonresources.data.api.ApiFile

/**
 * A badge (reward) of the server: [scores] points in category [categoryId]; [assignmentId] and
 * [awardDate] (seconds, 0 when not awarded) belong to its award to the user.
 */
class RewardDto(
    val id: Int,
    val name: String?,
    val icon: ApiFile?,
    val categoryId: Int,
    val scores: Int,
    val order: Int = 0,
    val isAwarded: Boolean = false,
    val isNew: Boolean = false,
    val comment: String? = null,
    val assignmentId: Int = 0,
    val awardDate: Long = 0,
    val isAvailable: Boolean = true
)
