package com.elberex.core.data

/** Marks an item in an error state. */
object IsErrorComponent : Component
