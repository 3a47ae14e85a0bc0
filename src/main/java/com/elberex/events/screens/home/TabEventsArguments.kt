package com.elberex.events.screens.home

import com.elberex.screens.ScreenArguments

/** Opens the home on the tab named [tab] ("scheduled" or "plans"), handing [deeplink] to its screen. */
class TabEventsArguments(val tab: String, val deeplink: ScreenArguments? = null) : ScreenArguments
