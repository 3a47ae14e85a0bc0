package com.elberex.core.data

import com.elberex.downloadable.Downloadable

/** What to download to keep the item offline. */
class DownloadableComponent(val downloadable: Downloadable) : Component
