/*
 * Lets a presenter receive taps on the tag chips of a RowAdapter.
 */
package com.elberex.core.view.adapters.tags

import com.elberex.core.data.ComponentData

/** Told when a tag chip is tapped; [tagData] carries the tag (TagComponent). */
interface ChipListener {
    fun onTagClick(tagData: ComponentData)
}
