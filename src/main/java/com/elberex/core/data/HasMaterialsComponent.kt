package com.elberex.core.data

/** Marks an item with materials that need the full (online) content. */
object HasMaterialsComponent : Component
