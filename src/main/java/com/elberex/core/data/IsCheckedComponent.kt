package com.elberex.core.data

/** Marks a checked item. */
object IsCheckedComponent : Component
