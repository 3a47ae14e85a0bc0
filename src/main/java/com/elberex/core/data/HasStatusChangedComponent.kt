package com.elberex.core.data

/** Marks an item whose status changed since the user last saw it. */
object HasStatusChangedComponent : Component
