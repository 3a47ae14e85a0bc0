package com.elberex.core.data

/** A short label of the item's kind or source. */
class StringOptionComponent(val option: String?) : Component
