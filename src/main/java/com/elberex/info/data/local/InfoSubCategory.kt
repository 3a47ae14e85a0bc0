/*
 * Subcategory row of table "info_subcategories", keyed by its server id.
 */
package com.elberex.info.data.local

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A subcategory (a group of materials) of category [categoryId], kept on the device; its
 * [materials] are joined from their table. Two subcategories with the same [id] are the same.
 */
@DatabaseTable(tableName = "info_subcategories")
class InfoSubCategory {
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField(columnName = "category_id")
    var categoryId: Int = 0

    @DatabaseField
    var name: String? = null

    @DatabaseField
    var order: Int = 0

    /**
     * Not a column: getCategories fills it with the materials whose subcategory_id matches.
     */
    var materials: List<InfoMaterial> = emptyList()

    /**
     * Only id is compared, so hash-based sets and maps treat copies with different names or
     * materials as one entry.
     */
    override fun equals(other: Any?): Boolean = other is InfoSubCategory && other.id == id

    override fun hashCode(): Int = id
}
