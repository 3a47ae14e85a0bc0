package com.elberex.core.data

/** Marks an item in the user's favorites. */
object IsFavoriteComponent : Component
