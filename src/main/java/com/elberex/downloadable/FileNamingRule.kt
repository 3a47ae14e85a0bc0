package com.elberex.downloadable

import java.io.File

/**
 * Where a downloaded file is kept: [getFilenameFromDownloadable] gives its path without an
 * extension, in [directory], named "<type>_<id>" unless the rule is given a [name].
 */
abstract class FileNamingRule(private val name: String? = null) {
    protected abstract val directory: File

    fun getFilenameFromDownloadable(downloadable: Downloadable): String {
        directory.mkdirs()
        return File(directory, name ?: "${downloadable.type}_${downloadable.id}").path
    }
}
