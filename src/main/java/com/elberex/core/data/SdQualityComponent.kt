package com.elberex.core.data

/** Marks the standard-quality choice of a download. */
object SdQualityComponent : Component
