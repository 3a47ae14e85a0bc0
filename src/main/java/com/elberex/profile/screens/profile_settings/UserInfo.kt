package com.elberex.profile.screens.profile_settings

import com.elberex.commonresources.data.api.Image

/** What the settings screen shows of the user. */
class UserInfo(val avatar: Image, val name: String, val login: String)
