/*
 * Callback that list adapters use to report a tapped row; the action defaults to null when a
 * caller leaves it out.
 */
package com.elberex.core.data.components

import com.elberex.core.data.ComponentData

/** Told when a row showing [componentData] is clicked; [action] tells which part or what, when it matters. */
interface OnComponentClickListener {
    fun onComponentClick(componentData: ComponentData, action: String? = null)
}
