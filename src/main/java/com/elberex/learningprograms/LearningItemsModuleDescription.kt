/*
 * Describes the learning items module entry, using the common default section title and the same
 * drawer icon as the learning programs module.
 */
package com.elberex.learningprograms

import android.content.Context
import com.elberex.core.module.ElberexModuleDescription
import com.elberex.learning_programs.R

class LearningItemsModuleDescription(id: Int) : ElberexModuleDescription(id) {

    override fun getDefaultTitle(context: Context): String {
        return context.getString(R.string.common_lm_default_section_title)
    }

    override val drawable: Int = R.drawable.ic_drawer_learning_programs
}
