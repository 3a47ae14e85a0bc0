/*
 * Picks the external cache, or the internal one when externalCacheDir is null because shared
 * storage is not available.
 */
package com.elberex.downloadable

import android.content.Context
import java.io.File

/** Files in the app's external cache (other apps, such as the package installer, can read them), or the cache without one. */
class AndroidExternalCacheFilesDirNamingRule(private val context: Context) : FileNamingRule() {
    override val directory: File get() = context.externalCacheDir ?: context.cacheDir
}
