/*
 * Returns blocks that add components to a ComponentData row and are applied by whoever builds the
 * filter list. The header's ParentIdComponent carries the group's index; the footer has none.
 */
package com.elberex.core.screens.filter

import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.ParentIdComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeIdComponent
import com.elberex.core.providers.filter.FilterGroup

/**
 * The rows around a group's options on the filter screen: a header with its title and a footer
 * with its hint. Option rows use the view types 1, 2, 3 and 5.
 */
object BaseFilterFactory {
    /**
     * Also FilterAdapter's view type for rows without a TypeIdComponent.
     */
    const val TYPE_HEADER = 0
    const val TYPE_FOOTER = 4

    fun groupHeaderBlock(index: Int, group: FilterGroup): (ComponentData) -> Unit = {
        with(it) {
            +TypeIdComponent(TYPE_HEADER)
            +TitleComponent(group.title)
            +ParentIdComponent(index)
        }
    }

    fun groupFooterBlock(group: FilterGroup): (ComponentData) -> Unit = {
        with(it) {
            +TypeIdComponent(TYPE_FOOTER)
            +DescriptionComponent(group.hint)
        }
    }
}
