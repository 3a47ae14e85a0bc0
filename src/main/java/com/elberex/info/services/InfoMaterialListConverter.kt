/*
 * Turns the categories read for the catalogue into the list adapter's rows, choosing the layout by
 * how many categories there are; subcategories go through InfoSubCategoryMapper.
 */
package com.elberex.info.services

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IsGroupComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.R
import com.elberex.info.services.repo.InfoDatabaseData
import javax.inject.Inject

/**
 * The groups of the catalogue's screen: the subcategories (with their materials) of a single
 * category; for several categories (the catalogue's root), one group of the categories, each
 * category row marked with [IsGroupComponent] (it opens that category).
 */
class InfoMaterialListConverter @Inject constructor(private val mapper: InfoSubCategoryMapper) {

    fun convert(data: InfoDatabaseData): List<ComponentData> {
        // singleOrNull also gives null for zero categories, so an empty list takes the root path
        // and yields one group with no rows.
        val single = data.categories.singleOrNull()
        if (single != null) return single.subcategories.map(mapper::map)
        // Each category row carries IsGroupComponent, which MaterialsPresenter checks to open the
        // category screen instead of a material.
        val rows = data.categories.map { category ->
            ComponentData().apply {
                +IdComponent(category.id)
                +IsGroupComponent
                +TitleComponent(category.name)
                +TitleDescriptionComponent(category.name.orEmpty(), null, R.color.headline_text)
            }
        }
        // One wrapping group, with id 0 and a null title, holds every category row.
        return listOf(ComponentData().apply {
            +IdComponent(0)
            +TitleComponent(null)
            +ListComponent(rows)
        })
    }
}
