package com.elberex.core.data

/** A status [text] of a row, in the colour resource [color] (uncoloured when null). */
class StatusStringWithTextComponent(val text: CharSequence, val color: Int?) : Component
