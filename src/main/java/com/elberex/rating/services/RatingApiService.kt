package com.elberex.rating.services

import com.elberex.rating.services.dtos.RatingUserResponse
import retrofit2.http.GET
import retrofit2.http.Path

/** The rating module's REST calls. */
interface RatingApiService {

    /** The rating details of user [userId]: place, points, what they were got for, badges and KPI. */
    @GET("achievements/users/{id}")
    suspend fun getUserRating(@Path("id") userId: Int): RatingUserResponse
}
