/*
 * Holds an icon resource id and a version label that is built once, at construction, from a
 * localized hint string, the version string registered in the assembly under AppVersion, and a
 * fixed build number.
 */
package com.elberex.modules

import android.content.Context
import com.elberex.R
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.AppVersion
import java.util.Locale

class ExitModuleDescription(context: Context) {
    // Version name followed by the build code
    val version: String = String.format(
        Locale.getDefault(), "%1\$s: %2\$s\n(%3\$d)",
        context.getString(R.string.common_version_hint_text),
        BaseApp.getApplication().assembly.getNamedInstance(String::class.java, AppVersion::class.java),
        2024041106
    )

    val drawable: Int = R.drawable.ic_drawer_exit
}
