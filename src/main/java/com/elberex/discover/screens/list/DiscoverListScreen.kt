package com.elberex.discover.screens.list

import com.elberex.discover.DiscoverRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** One tab of the discover feed: the materials of a category. */
class DiscoverListScreen @Inject constructor(
    presenter: DiscoverListPresenter,
    view: DiscoverListView,
    interactor: DiscoverListInteractor
) : Screen<DiscoverRouter, DiscoverListPresenter, DiscoverListView, DiscoverListInteractor, DiscoverListArguments>(presenter, view, interactor)
