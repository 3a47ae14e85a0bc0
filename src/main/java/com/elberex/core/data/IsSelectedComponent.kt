package com.elberex.core.data

/** Marks a selected item. */
object IsSelectedComponent : Component
