package com.elberex.info.services

import com.elberex.downloadable.ProgressListener

/** Told how the downloads of info materials go. */
interface DownloadProgressListener : ProgressListener
