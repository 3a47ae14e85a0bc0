/*
 * A single-method interface, so a lambda can be passed where one is needed.
 */
package com.elberex.core.screens.material_list

import com.elberex.core.data.ComponentData

/** Hears taps on material rows ([MaterialHolderDs]). */
fun interface MaterialClickListener {
    fun onClick(data: ComponentData)
}
