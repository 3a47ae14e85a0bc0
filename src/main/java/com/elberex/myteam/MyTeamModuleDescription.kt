/*
 * Supplies a default title from a string resource and an icon resource for a module description
 * built with the given id.
 */
package com.elberex.myteam

import android.content.Context
import com.elberex.core.module.ElberexModuleDescription

class MyTeamModuleDescription(id: Int) : ElberexModuleDescription(id) {

    override fun getDefaultTitle(context: Context): String = context.getString(R.string.myteam_section_name_label)

    override val drawable: Int = R.drawable.ic_drawer_myteam
}
