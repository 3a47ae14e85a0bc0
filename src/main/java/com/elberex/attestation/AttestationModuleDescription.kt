/*
 * The drawer entry of the evaluations module: its fallback title comes from a string resource
 * resolved with the given context, and its icon is a fixed drawable.
 */
package com.elberex.attestation

import android.content.Context
import com.elberex.core.module.ElberexModuleDescription

/** The evaluations module (tests by level, interviews) in the drawer. */
class AttestationModuleDescription(id: Int) : ElberexModuleDescription(id) {

    override fun getDefaultTitle(context: Context): String = context.getString(R.string.attestation_module_title)

    override val drawable: Int = R.drawable.ic_content_tests
}
