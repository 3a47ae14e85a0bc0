package com.elberex.rating.services.dtos

/** A rating's leaderboard. */
class RatingResponse(val users: List<RatingDto> = emptyList())
