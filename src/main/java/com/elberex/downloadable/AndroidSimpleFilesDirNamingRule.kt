/*
 * Places downloads directly in filesDir, where they stay until deleted; DownloadQueue uses this
 * rule for all its files.
 */
package com.elberex.downloadable

import android.content.Context
import java.io.File

/**
 * Files kept directly in the app's files folder, for materials the user keeps offline (so that
 * Context.deleteFile deletes them by name).
 */
class AndroidSimpleFilesDirNamingRule(private val context: Context) : FileNamingRule() {
    override val directory: File get() = context.filesDir
}
