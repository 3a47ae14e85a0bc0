package com.elberex.core.data

/** Marks a required item. */
object IsRequiredComponent : Component
