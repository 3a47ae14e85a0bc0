package com.elberex.core.data

import com.elberex.commonresources.data.api.ApiFile

/** The video of an item (none for an interaction that plays within its material's video). */
class VideoComponent(val video: ApiFile? = null) : Component
