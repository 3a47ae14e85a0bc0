package com.elberex.core.data

/** The tags of the item, one ComponentData per tag. */
class TagListComponent(val tags: List<ComponentData>) : Component
