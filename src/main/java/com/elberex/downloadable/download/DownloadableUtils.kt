package com.elberex.downloadable.download

import com.elberex.downloadable.Downloadable

/** Helpers over downloads. */
object DownloadableUtils {
    /** The files that make up [downloadable]: a download here is one file, so that one. */
    fun collectDownloadables(downloadable: Downloadable): List<Downloadable> = listOf(downloadable)
}
