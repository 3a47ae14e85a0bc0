package com.elberex.core.data

/** Marks an item not available yet (a badge not awarded...). */
object IsLockComponent : Component
