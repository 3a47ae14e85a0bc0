package com.elberex.core.data

/** One rating (leaderboard) of the company: [id], [name] and the user's [place] and [points] in it. */
class RatingsDto(val id: Int = 0, val name: String? = null, val place: Int = 0, val points: Int = 0)
