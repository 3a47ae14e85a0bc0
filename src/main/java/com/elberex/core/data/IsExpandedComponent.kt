package com.elberex.core.data

/** Marks an expanded group. */
object IsExpandedComponent : Component
