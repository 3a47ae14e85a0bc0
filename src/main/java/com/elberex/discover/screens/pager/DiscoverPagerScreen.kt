package com.elberex.discover.screens.pager

import com.elberex.discover.DiscoverRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/** The discover feed: a tab of materials per category, with search and sort. */
class DiscoverPagerScreen @Inject constructor(
    presenter: DiscoverPagerPresenter,
    view: DiscoverPagerView,
    interactor: DiscoverPagerInteractor
) : Screen<DiscoverRouter, DiscoverPagerPresenter, DiscoverPagerView, DiscoverPagerInteractor, ScreenArguments>(presenter, view, interactor)
