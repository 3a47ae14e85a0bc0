/*
 * Gives the module with the given id its default title, taken from the dashboard screen title
 * string, and the dashboard drawer icon.
 */
package com.elberex.profile

import android.content.Context
import com.elberex.core.module.ElberexModuleDescription

class ProfileModuleDescription(id: Int) : ElberexModuleDescription(id) {
    override fun getDefaultTitle(context: Context): String = context.getString(R.string.dashboard_screen_title_text)

    override val drawable: Int = R.drawable.ic_drawer_dashboard
}
