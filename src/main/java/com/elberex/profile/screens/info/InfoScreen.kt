package com.elberex.profile.screens.info

import com.elberex.profile.ProfileAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/** The user's info card (the profile's "info" page). */
internal class InfoScreen @Inject constructor(
    presenter: InfoPresenter,
    view: InfoView,
    interactor: InfoInteractor
) : Screen<ProfileAndroidRouter, InfoPresenter, InfoView, InfoInteractor, ScreenArguments>(presenter, view, interactor)
