package com.elberex.rating.services.dtos

/** A user's row of a leaderboard. */
class RatingDto(val id: Int = 0, val name: String? = null, val place: Int = 0, val points: Int = 0)
