/*
 * Turns a subcategory into one group of the catalogue's list, mapping its materials with its own
 * InfoMaterialMapper.
 */
package com.elberex.info.services

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.info.data.local.InfoSubCategory
import javax.inject.Inject

/** A subcategory's group: its id and title, its materials' rows and how many of them are new. */
class InfoSubCategoryMapper @Inject constructor() {
    /**
     * A plain instance with no state, shared by every map call.
     */
    private val materialMapper = InfoMaterialMapper()

    fun map(subcategory: InfoSubCategory): ComponentData = ComponentData().apply {
        // Mapped first so the new count can be taken from the rows' IsNewComponent marks; a
        // subcategory with no materials gets an empty list and a count of 0.
        val items = subcategory.materials.map(materialMapper::map)
        +IdComponent(subcategory.id)
        +TitleComponent(subcategory.name)
        +ListComponent(items)
        +IsNewCountComponent(items.count { it.contains(IsNewComponent) })
    }
}
