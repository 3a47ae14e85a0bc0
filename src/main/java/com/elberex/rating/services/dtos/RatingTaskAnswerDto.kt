package com.elberex.rating.services.dtos

import com.google.gson.annotations.SerializedName

/** A task of a user's rating details, or the user's answer to one ([RatingTaskAnswerDto]). */
class RatingTaskDto(
    val id: Int = 0,
    val name: String? = null,
    val points: Int = 0,
    @SerializedName("max_points") val maxPoints: Int = 0,
    val status: String? = null
)

/** A user's answer to [task]: "completed", "failed" or still checked. */
class RatingTaskAnswerDto(
    val id: Int = 0,
    val task: RatingTaskDto = RatingTaskDto(),
    val status: String? = null,
    val points: Int = 0
)
