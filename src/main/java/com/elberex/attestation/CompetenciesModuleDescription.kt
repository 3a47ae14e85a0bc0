/*
 * The drawer entry of the competencies module: a fallback title resolved from a string resource
 * with the given context, and a fixed drawable as its icon.
 */
package com.elberex.attestation

import android.content.Context
import com.elberex.core.module.ElberexModuleDescription

/** The competencies module (competency tests and their results) in the drawer. */
class CompetenciesModuleDescription(id: Int) : ElberexModuleDescription(id) {

    override fun getDefaultTitle(context: Context): String = context.getString(R.string.competencies_module_title)

    override val drawable: Int = R.drawable.ic_content_interviews
}
