/*
 * Turns a download into a file path inside the directory each subclass chooses.
 */
package com.elberex.downloadable

import java.io.File

/**
 * Where a downloaded file is kept: [getFilenameFromDownloadable] gives its path in [directory],
 * named after its url with the url's extension (one url, one file, whatever downloads it; without
 * a url "<type>_<id>"), unless the rule is given a [name] (without an extension).
 */
abstract class FileNamingRule(private val name: String? = null) {
    protected abstract val directory: File

    fun getFilenameFromDownloadable(downloadable: Downloadable): String {
        directory.mkdirs()
        val url = downloadable.url ?: return File(directory, name ?: "${downloadable.type}_${downloadable.id}").path
        val extension = url.substringBefore('?').substringAfterLast('/', "").substringAfterLast('.', "")
            .takeIf { it.isNotEmpty() && it.length <= 5 }?.let { ".$it" }.orEmpty()
        // A rule given a name returns that same path for every download.
        return File(directory, name ?: "file_${url.hashCode()}$extension").path
    }
}
