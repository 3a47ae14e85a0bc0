/*
 * Places files in the cache's "downloads" folder, which Android may clear when space runs low.
 */
package com.elberex.downloadable

import android.content.Context
import java.io.File

/** Files in the app's cache ("downloads" folder); [type] names the file instead of the download's id. */
class AndroidCacheFilesDirNamingRule(private val context: Context, type: String? = null) : FileNamingRule(type) {
    override val directory: File get() = File(context.cacheDir, "downloads")
}
