package com.elberex.profile.screens.profile

import com.elberex.core.screens.profile.ProfileMainArguments
import com.elberex.profile.ProfileAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** The tabbed dashboard of the profile module (progress widgets and the profile's actions), as tablets show it. */
class ProfileMainScreen @Inject constructor(
    presenter: ProfileMainPresenter,
    view: UserProfileMainView,
    interactor: ProfileMainInteractor
) : Screen<ProfileAndroidRouter, ProfileMainPresenter, UserProfileMainView, ProfileMainInteractor, ProfileMainArguments>(presenter, view, interactor)
