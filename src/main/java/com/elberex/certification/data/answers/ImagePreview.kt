package com.elberex.certification.data.answers

import com.elberex.commonresources.data.api.Image

/** A picture shown with a question (or an image option's picture); a tap opens it full screen. */
class ImagePreview(val image: Image) : Item
