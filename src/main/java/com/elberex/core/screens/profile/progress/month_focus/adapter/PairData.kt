package com.elberex.core.screens.profile.progress.month_focus.adapter

/** A tap on a month-focus material; [monthFocus] is the material's type ("info", "discover"...). */
open class PairData(val monthFocus: String)
