package com.elberex.downloadable.download

/** How far a download got: [read] bytes of [total] (-1 when the server does not say). */
class DownloadProgress(val read: Long, val total: Long)
