/*
 * Keeps a checked flag per material id as its own row, in a table apart from the material's
 * statistic.
 */
package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/** A material whose checked result the user has not seen yet. */
@DatabaseTable(tableName = "material_checked")
class MaterialCheckedBean : Serializable {
    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0
    @DatabaseField(columnName = "is_checked")
    var isChecked: Boolean = false
}
