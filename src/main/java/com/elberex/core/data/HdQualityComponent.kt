package com.elberex.core.data

/** Marks the high-quality choice of a download. */
object HdQualityComponent : Component
