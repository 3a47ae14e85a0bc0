package com.elberex.downloadable

import android.content.Context
import java.io.File

/** Files kept in the app's files ("downloads" folder), for materials the user keeps offline. */
class AndroidSimpleFilesDirNamingRule(private val context: Context) : FileNamingRule() {
    override val directory: File get() = File(context.filesDir, "downloads")
}
