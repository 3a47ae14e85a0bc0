package com.elberex.core.data

/** Items nested in this one. */
class ListComponent(val items: List<ComponentData>) : Component
