package com.elberex.rating.services.dtos

import com.google.gson.annotations.SerializedName

/** An event of a user's rating details; [userStatus] 4 is attended, 6 missed, others assigned. */
class RatingEventDto(
    val id: Int = 0,
    val name: String? = null,
    val points: Int = 0,
    @SerializedName("max_points") val maxPoints: Int = 0,
    @SerializedName("user_status") val userStatus: Int? = null,
    val deeplink: String? = null
)
