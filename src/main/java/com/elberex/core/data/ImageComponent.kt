package com.elberex.core.data

import com.elberex.commonresources.data.api.Image

/** The picture of an item. */
class ImageComponent(val image: Image?) : Component
