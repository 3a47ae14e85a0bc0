package com.elberex.core.data

/** The id of the parent entity. */
class ParentIdComponent(val id: Int?) : Component
