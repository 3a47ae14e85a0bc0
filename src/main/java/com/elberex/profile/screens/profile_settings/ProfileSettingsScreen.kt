package com.elberex.profile.screens.profile_settings

import com.elberex.profile.ProfileAndroidRouter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/** The profile settings: avatar, password, biometrics, haptics, notifications, languages. */
class ProfileSettingsScreen @Inject constructor(
    presenter: ProfileSettingsPresenter,
    view: ProfileSettingsView,
    interactor: ProfileSettingsInteractor
) : Screen<ProfileAndroidRouter, ProfileSettingsPresenter, ProfileSettingsView, ProfileSettingsInteractor, ScreenArguments>(presenter, view, interactor)
