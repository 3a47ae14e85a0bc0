package com.elberex.profile.screens.dashboard.adapter.favorites

import com.elberex.core.data.ComponentData

/** A tap on a favorite of the dashboard: the favorite ([actualData]) and the part tapped ([clickOn]). */
class FavoriteClickArguments(val actualData: ComponentData, val clickOn: String)
