package com.elberex.core.data

/** Marks a group header row. */
object IsGroupComponent : Component
