package com.elberex.core.data

/** Marks an item available offline. */
object IsOfflineComponent : Component
