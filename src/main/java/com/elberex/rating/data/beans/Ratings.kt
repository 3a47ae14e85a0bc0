/*
 * Copies a rating's id and name, and the user's place and points, from its DTO.
 */
package com.elberex.rating.data.beans

import com.elberex.core.data.RatingsDto

/** A rating of the company, with the user's place and points in it. */
class Ratings(dto: RatingsDto) {
    val id: Int = dto.id
    val name: String? = dto.name
    val place: Int = dto.place
    val points: Int = dto.points
}
