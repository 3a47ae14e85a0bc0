package com.elberex.downloadable

/** Where a [Downloadable] stands. */
enum class DownloadStatus { NOT_DOWNLOADED, IN_QUEUE, DOWNLOADING, PAUSED, DOWNLOADED, ERROR }
