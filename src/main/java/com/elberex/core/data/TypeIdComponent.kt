package com.elberex.core.data

/** The kind of row (a view type of its list). */
class TypeIdComponent(val typeId: Int) : Component
