package com.elberex.core.view

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** One entry of a popup menu: an optional icon, a text, and what a tap does. */
class MenuData(
    @DrawableRes val iconId: Int?,
    @StringRes val textId: Int,
    val clickListener: () -> Unit
)
