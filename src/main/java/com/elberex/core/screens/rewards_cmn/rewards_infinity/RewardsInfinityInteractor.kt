/*
 * Loads a rewards response from one of four API calls, chosen by the caller's arguments. Each
 * result then passes through a mapper that may filter badges by score sign. The mapper keeps only
 * the categories that at least one remaining badge points to.
 */
package com.elberex.core.screens.rewards_cmn.rewards_infinity

import com.elberex.core.data.Badges
import com.elberex.core.data.RewardsWithCategoryResponse
import com.elberex.core.screens.rewards_cmn.RewardsApiService
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Single
import javax.inject.Inject

class RewardsInfinityInteractor @Inject constructor(private val api: RewardsApiService) :
    Interactor() {

    fun getRewards(
        type: Int,
        userId: Int?,
        isRating: Boolean,
        managerId: Int
    ): Single<RewardsWithCategoryResponse> {
        // Branches are checked in order, so a rating request with a userId wins over any type.
        // Every specific branch needs a non-null userId. For example, type=2, userId=5 and
        // isRating=false calls getRewardForAssign(5) and keeps only negative scores. A null
        // userId, or a type outside -1..2, falls through to the full catalogue.
        return when {
            isRating && userId != null -> {
                api.getRatingBadgeUser(userId).map { mapRatingRewards(it) }
            }
            userId != null && (type == 0 || type == -1) -> {
                api.getUserMaterials(userId, managerId).map { mapMaterialRewards(it) }
            }
            userId != null && type == 2 -> {
                api.getRewardForAssign(userId).map { mapNegativeAssignRewards(it) }
            }
            userId != null && type == 1 -> {
                api.getRewardForAssign(userId).map { mapPositiveAssignRewards(it) }
            }
            else -> {
                api.getRewardsWithCategory().map { mapAllRewards(it) }
            }
        }
    }

    /**
     * Badge category ids are gathered into a set, and categories are kept in response order only
     * if their id is in that set. For example, badges with categoryIds 3, 3 and 7 against
     * categories 3, 5 and 7 leave 3 and 7. No badges means no categories.
     */
    private fun mapRatingRewards(response: RewardsWithCategoryResponse): RewardsWithCategoryResponse {
        val badges = response.success.badges
        val categoriesIds = badges.map { it.categoryId }.toSet()
        val categories = response.success.categories.filter { categoriesIds.contains(it.id) }
        return RewardsWithCategoryResponse(badges, categories)
    }

    private fun mapMaterialRewards(response: RewardsWithCategoryResponse): RewardsWithCategoryResponse {
        val badges = response.success.badges
        val categoriesIds = badges.map { it.categoryId }.toSet()
        val categories = response.success.categories.filter { categoriesIds.contains(it.id) }
        return RewardsWithCategoryResponse(badges, categories)
    }

    // Warnings are the badges with negative scores
    private fun mapNegativeAssignRewards(response: RewardsWithCategoryResponse): RewardsWithCategoryResponse {
        // Badges are filtered before their category ids are collected, so a category whose badges
        // are all non-negative is dropped as well.
        val badges = response.success.badges.filter { it.scores < 0 }
        val categoriesIds = badges.map { it.categoryId }.toSet()
        val categories = response.success.categories.filter { categoriesIds.contains(it.id) }
        return RewardsWithCategoryResponse(badges, categories)
    }

    private fun mapPositiveAssignRewards(response: RewardsWithCategoryResponse): RewardsWithCategoryResponse {
        // A badge with scores 0 lands here, so it is offered as an award and never as a warning.
        val badges = response.success.badges.filter { it.scores >= 0 }
        val categoriesIds = badges.map { it.categoryId }.toSet()
        val categories = response.success.categories.filter { categoriesIds.contains(it.id) }
        return RewardsWithCategoryResponse(badges, categories)
    }

    /**
     * Keeps every badge and prunes only the categories, in the same way as the rating and material
     * mappers.
     */
    private fun mapAllRewards(response: RewardsWithCategoryResponse): RewardsWithCategoryResponse {
        val badges = response.success.badges
        val categoriesIds = badges.map { it.categoryId }.toSet()
        val categories = response.success.categories.filter { categoriesIds.contains(it.id) }
        return RewardsWithCategoryResponse(badges, categories)
    }
}
