package com.elberex.core.data

/** Marks an item that can be chosen. */
object IsEnabledComponent : Component
