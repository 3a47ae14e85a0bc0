/*
 * Describes the learning programs module entry, supplying its default title from the learning
 * journeys string resource and its drawer icon.
 */
package com.elberex.learningprograms

import android.content.Context
import com.elberex.core.module.ElberexModuleDescription
import com.elberex.learning_programs.R

class LearnProgramsModuleDescription(id: Int) : ElberexModuleDescription(id) {

    override fun getDefaultTitle(context: Context): String {
        return context.getString(R.string.lj_learning_journeys_title_text)
    }

    override val drawable: Int = R.drawable.ic_drawer_learning_programs
}
