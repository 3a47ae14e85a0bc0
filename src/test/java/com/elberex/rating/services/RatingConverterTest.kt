/*
 * Calls the rating converter from the assembly on hand-built inputs and checks its ordering,
 * filtering and summing rules. The same three rewards serve the first two tests: two are awarded
 * at different dates in category 1 with 10 and 5 points, and one in category 2 is not awarded.
 * Each expected list can therefore be traced by hand.
 */
package com.elberex.rating.services

import com.elberex.TestApp
import com.elberex.core.app.BaseApp
import com.elberex.core.data.Category
import com.elberex.core.data.IdComponent
import com.elberex.core.data.PointsComponent
import com.elberex.core.data.RewardsResponse
import com.elberex.core.services.dto.RewardDto
import com.elberex.core.view.adapters.header_expandable.Status
import com.elberex.logIn
import com.elberex.rating.services.dtos.RatingUserResponse
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** R2: the rating converter's rules for rewards, badge grids and whose sections are shown. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class RatingConverterTest {
    private lateinit var converter: RatingConverter

    private val rewards = listOf(
        RewardDto(1, "Old", null, 1, 10, isAwarded = true, awardDate = 100),
        RewardDto(2, "Locked", null, 2, 5),
        RewardDto(3, "New", null, 1, 5, isAwarded = true, awardDate = 200)
    )
    private val categories = listOf(Category(1, "Teamwork"), Category(2, "Discipline"))

    @Before
    fun setUp() {
        logIn()
        converter = BaseApp.getApplication().assembly.getInstance(RatingConverter::class.java)
    }

    @Test
    fun rewardsComeNewestAwardFirst() {
        // Awarded rewards sort by award date descending, 200 before 100, and the unawarded one
        // comes last. A null list gives an empty list.
        assertEquals(listOf(3, 1, 2), converter.convert(RewardsResponse(rewards)).map { it.id })
        assertEquals(emptyList<Any>(), converter.convert(RewardsResponse(null)))
    }

    @Test
    fun theSortedBadgeGridKeepsAwardedBadgesAndSumsTheirCategories() {
        // With true as the third argument only awarded badges stay, ids 1 and 3 in input order.
        // Category 1 sums their points, 10 + 5 = 15, and category 2, having no awarded badge, is
        // left out.
        val sorted = converter.convert(rewards, categories, true)
        assertEquals(listOf(1, 3), sorted.badgesData.map { it.get<IdComponent>()!!.id })
        assertEquals(listOf(1 to 15), sorted.categoriesData.map { it.get<IdComponent>()!!.id to it.get<PointsComponent>()!!.points })

        val all = converter.convert(rewards, categories, false)
        // With false every category stays: category 2 appears with 0 points, because its only
        // reward is not awarded.
        assertEquals(listOf(1 to 15, 2 to 0), all.categoriesData.map { it.get<IdComponent>()!!.id to it.get<PointsComponent>()!!.points })
    }

    @Test
    fun anotherUsersDetailsShowOnlyTheSuccessSection() {
        // The first argument, user id 8, matches the user in the response.
        val response = RatingUserResponse(RatingUserResponse.Success(RatingUserResponse.User(id = 8, place = 1, points = 150)))
        // Only the status of each key in the resulting section map is compared.
        val sections = converter.convert(8, response).second.keys.map { it.status }
        assertEquals(listOf(Status.SUCCESS), sections)
    }
}
