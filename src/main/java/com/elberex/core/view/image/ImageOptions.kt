package com.elberex.core.view.image

import com.elberex.commonresources.data.api.Image

/** How an [ElberexImageView] shows an image: which [size] to load, [round] or not, and what to show on error. */
class ImageOptions(val size: Image.Size, val round: Boolean, val errorDesc: ErrorDesc?)
