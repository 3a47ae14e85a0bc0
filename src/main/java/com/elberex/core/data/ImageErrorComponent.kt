package com.elberex.core.data

/** The drawable shown when there is no image or it fails to load. */
class ImageErrorComponent(val drawableRes: Int) : Component
