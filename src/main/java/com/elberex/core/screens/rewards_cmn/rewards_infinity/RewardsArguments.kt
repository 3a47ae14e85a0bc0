package com.elberex.core.screens.rewards_cmn.rewards_infinity

import com.elberex.screens.ScreenArguments

/**
 * Which badges the rewards screen shows. [details]: 1 badges to award [userId], 2 badges to warn
 * with, 0 or -1 the badges [userId] got from manager [managerId]; [isRating]: the badges of
 * [userId]'s rating. Without a user: all badges. With [categoryId], only that category's badges.
 */
class RewardsArguments(
    val details: Int,
    val userId: Int? = null,
    val isRating: Boolean = false,
    val managerId: Int = 0,
    val categoryId: Int? = null
) : ScreenArguments
