package com.elberex.core.data

/** The id of the entity. */
class IdComponent(val id: Int) : Component
