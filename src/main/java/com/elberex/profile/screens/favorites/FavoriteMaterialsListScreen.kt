package com.elberex.profile.screens.favorites

import com.elberex.profile.ProfileAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/** The user's favourites (search, content-type filter, sort, remove). */
internal class FavoriteMaterialsListScreen @Inject constructor(
    presenter: FavoriteMaterialsListPresenter,
    view: FavoriteMaterialsListView,
    interactor: FavoriteMaterialsListInteractor
) : Screen<ProfileAndroidRouter, FavoriteMaterialsListPresenter, FavoriteMaterialsListView, FavoriteMaterialsListInteractor, ScreenArguments>(presenter, view, interactor)
