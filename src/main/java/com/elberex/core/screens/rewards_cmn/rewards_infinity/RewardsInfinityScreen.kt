package com.elberex.core.screens.rewards_cmn.rewards_infinity

import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.InfinityPagerAndroidScreen
import com.elberex.screens.Screen
import javax.inject.Inject

/** Badges (rewards) by category, a tab each ([RewardsArguments]). */
class RewardsInfinityScreen @Inject constructor(
    presenter: RewardsInfinityPresenter,
    view: RewardsInfinityAndroidView,
    interactor: RewardsInfinityInteractor
) : Screen<BaseRouter, RewardsInfinityPresenter, RewardsInfinityAndroidView, RewardsInfinityInteractor, RewardsArguments>(
    presenter, view, interactor
), InfinityPagerAndroidScreen
