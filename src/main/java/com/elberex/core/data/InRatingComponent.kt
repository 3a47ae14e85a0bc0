package com.elberex.core.data

/** Marks an item that counts towards the rating. */
object InRatingComponent : Component
