package com.elberex.core.data

/** The id of the root category of the item. */
class RootIdComponent(val id: Int?) : Component
