/*
 * Describes the rating module's drawer entry: its default title from resources and its icon.
 */
package com.elberex.rating

import android.content.Context
import com.elberex.core.module.ElberexModuleDescription

/** The rating module (type "achievements") in the drawer. */
class RatingModuleDescription(id: Int) : ElberexModuleDescription(id) {
    override fun getDefaultTitle(context: Context): String = context.getString(R.string.achievements_section_title)

    override val drawable: Int = R.drawable.ic_rating_without_bg
}
