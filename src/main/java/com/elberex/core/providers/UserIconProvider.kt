/*
 * Always returns the same avatar stub drawable, whatever the user.
 */
package com.elberex.core.providers

import androidx.annotation.DrawableRes
import com.elberex.R
import javax.inject.Inject

/** The picture shown for a user who has none of their own. */
class UserIconProvider @Inject constructor() {

    @DrawableRes
    fun getIcon(): Int = R.drawable.ic_avatar_stub
}
