/*
 * Stores one test attempt per id: the attempt number and the answers given, kept as a
 * Java-serialized list of LearningProgramTestUserResult.
 */
package com.elberex.learningprograms.data.db.tables

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/** The last attempt of a test material, as answered. */
@DatabaseTable(tableName = "learning_program_test_attempts")
class LearningProgramTestAttempt : Serializable {
    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0
    @DatabaseField(columnName = "attempt")
    var attempt: Int = 0
    @DatabaseField(columnName = "results", dataType = DataType.SERIALIZABLE)
    var results: ArrayList<LearningProgramTestUserResult> = ArrayList()
}
