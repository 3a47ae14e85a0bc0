package com.elberex.core.data

import com.elberex.commonresources.data.api.Image
import com.elberex.core.view.image.ErrorDesc

/** A picture together with what to show when it is missing or fails to load. */
class ImageMultipleComponent(val image: Image, val errorDesc: ErrorDesc) : Component
