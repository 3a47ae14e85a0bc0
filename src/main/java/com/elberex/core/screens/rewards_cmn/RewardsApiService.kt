/*
 * Builds the Retrofit service from the factory's builder, adding the RxJava 2 call adapter so the
 * Single return types of RewardsApi work. Every public call is passed through checked, which turns
 * an error carried in the response body into a failed Single.
 */
package com.elberex.core.screens.rewards_cmn

import com.elberex.core.data.RewardsWithCategoryResponse
import com.elberex.core.services.CodeException
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import io.reactivex.Single
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import javax.inject.Inject

/** Badges (rewards) from the company server; a server error fails the Single with [CodeException]. */
class RewardsApiService @Inject constructor(factory: NetworkApiFactory) {

    /**
     * Built once, when this service is constructed, and shared by all calls.
     */
    private val api = factory.getRetrofit()
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(RewardsApi::class.java)

    fun getRewardsWithCategory(): Single<RewardsWithCategoryResponse> = api.getRewardsWithCategory().checked()

    fun getRatingBadgeUser(userId: Int): Single<RewardsWithCategoryResponse> = api.getRatingBadgeUser(userId).checked()

    fun getUserMaterials(userId: Int, managerId: Int): Single<RewardsWithCategoryResponse> =
        api.getUserMaterials(userId, managerId).checked()

    fun getRewardForAssign(userId: Int): Single<RewardsWithCategoryResponse> = api.getRewardForAssign(userId).checked()

    /**
     * Inside map, a response with a non-null error throws CodeException with its code and message,
     * so subscribers get it in onError. A response without one passes through unchanged.
     */
    private fun Single<RewardsWithCategoryResponse>.checked() = map { response ->
        response.error?.let { throw CodeException(it.code, it.message) }
        response
    }
}
