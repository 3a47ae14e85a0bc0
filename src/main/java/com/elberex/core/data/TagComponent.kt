package com.elberex.core.data

/** A tag. */
class TagComponent(val tagTitle: String) : Component
