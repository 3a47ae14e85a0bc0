package com.elberex.core.data.components

import com.elberex.core.data.ComponentData

/** Told when a row showing [item] is clicked; [argument] tells which part, when it matters. */
interface OnComponentClickListener {
    fun onComponentClick(item: ComponentData, argument: String? = null)
}
