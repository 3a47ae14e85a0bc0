/*
 * Stores a review row keyed by id with the program id, a Float mark and an optional comment;
 * ProgramOfflineReview has the same shape in its own table.
 */
package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/** A review of a learning program. */
@DatabaseTable(tableName = "program_reviews")
class ProgramReview : Serializable {
    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0
    @DatabaseField(columnName = "learning_program_id")
    var programId: Int? = null
    @DatabaseField(columnName = "mark")
    var mark: Float = 0f
    @DatabaseField(columnName = "comment")
    var comment: String? = null
}
