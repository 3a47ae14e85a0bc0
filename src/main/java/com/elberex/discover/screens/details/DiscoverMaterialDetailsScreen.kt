package com.elberex.discover.screens.details

import com.elberex.discover.DiscoverRouter
import com.elberex.screens.Screen
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import javax.inject.Inject

/** A discover material: its video (framed or full screen), text, tags, likes and favorite mark. It has its own toolbar. */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class DiscoverMaterialDetailsScreen @Inject constructor(
    presenter: DiscoverMaterialDetailsPresenter,
    view: DiscoverMaterialDetailsView,
    interactor: DiscoverMaterialDetailsInteractor
) : Screen<DiscoverRouter, DiscoverMaterialDetailsPresenter, DiscoverMaterialDetailsView, DiscoverMaterialDetailsInteractor, DiscoverMaterialDetailsArguments>(
    presenter, view, interactor
)
