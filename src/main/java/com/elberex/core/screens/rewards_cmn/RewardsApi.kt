/*
 * Declares four GET endpoints, relative to the base URL of the Retrofit builder that creates this
 * service. All return the same response type as an RxJava Single, so a request is made only when
 * it is subscribed.
 */
package com.elberex.core.screens.rewards_cmn

import com.elberex.core.data.RewardsWithCategoryResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** Retrofit service of badges (rewards) and their categories. */
interface RewardsApi {

    /**
     * All badges with their categories, with no user filter.
     */
    @GET("rewards")
    fun getRewardsWithCategory(): Single<RewardsWithCategoryResponse>

    /** The badges that count in [userId]'s rating. */
    @GET("users/{user_id}/rewards/rating")
    fun getRatingBadgeUser(@Path("user_id") userId: Int): Single<RewardsWithCategoryResponse>

    /** The badges [userId] got from manager [managerId]. */
    @GET("users/{user_id}/rewards")
    fun getUserMaterials(@Path("user_id") userId: Int, @Query("manager_id") managerId: Int): Single<RewardsWithCategoryResponse>

    /** The badges that may be given to [userId]. */
    @GET("users/{user_id}/rewards/assign")
    fun getRewardForAssign(@Path("user_id") userId: Int): Single<RewardsWithCategoryResponse>
}
