/*
 * Keeps the new flag of a program as its own row keyed by program id, apart from the program row,
 * together with the module it belongs to.
 */
package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/** A program the user has not opened since it was assigned or updated. */
@DatabaseTable(tableName = "learning_programs_is_new")
class LearningProgramsIsNewBean : Serializable {
    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0
    @DatabaseField(columnName = "module_id")
    var moduleId: Int = 0
    @DatabaseField(columnName = "is_new")
    var isNew: Boolean = false
}
