/*
 * Placeholder holder for rows that only show their layout.
 */
package com.elberex.core.data.components

import android.view.View
import com.elberex.core.data.ComponentData

/** A row that shows nothing of its item (its layout is all it shows). */
class EmptyComponentHolder(itemView: View) : ComponentHolder(itemView) {
    /**
     * Ignores its data, null included.
     */
    override fun refreshState(actualData: ComponentData?) {}
}
