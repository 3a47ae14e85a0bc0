package com.elberex.core.data

/**
 * One property of a [ComponentData] (a title, an id, a flag...). A ComponentData holds at most one
 * component of each class.
 */
interface Component
