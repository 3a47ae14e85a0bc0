/*
 * Copies a leaderboard row's id, name, place and points out of the DTO, which is not kept.
 */
package com.elberex.rating.data.beans

import com.elberex.rating.services.dtos.RatingDto

/** A user's row in rating [ratingId]'s leaderboard; [isCurrentUser] marks the viewer's own row. */
class Rating(val ratingId: Int, dto: RatingDto, val isCurrentUser: Boolean) {
    val userId: Int = dto.id
    val name: String? = dto.name
    val place: Int = dto.place
    val points: Int = dto.points
}
