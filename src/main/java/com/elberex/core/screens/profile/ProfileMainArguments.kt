package com.elberex.core.screens.profile

import com.elberex.screens.ScreenArguments

/** A profile dashboard opened at [profileTab] (the progress widgets when not given). */
class ProfileMainArguments(val profileTab: Tab? = null) : ScreenArguments {
    /** The dashboard's tabs by their position. */
    enum class Tab(val value: Int) { PROGRESS(0), PROFILE(1) }
}
