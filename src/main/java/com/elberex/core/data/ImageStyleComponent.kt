package com.elberex.core.data

/** How the image is shown: 1 in the round avatar view. */
class ImageStyleComponent(val type: Int) : Component
