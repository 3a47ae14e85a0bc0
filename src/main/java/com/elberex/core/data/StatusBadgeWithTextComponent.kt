package com.elberex.core.data

/** A status badge with its [text], in the colour resource [color] (uncoloured when null). */
class StatusBadgeWithTextComponent(val text: CharSequence, val color: Int?) : Component
