package com.elberex.core.data

/** Marks a row that opens something when tapped. */
object ClickableComponent : Component
