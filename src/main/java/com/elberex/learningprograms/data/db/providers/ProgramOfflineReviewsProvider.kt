/*
 * Reads stored program reviews to list the programs they belong to.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.ProgramReview
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProgramOfflineReviewsProvider @Inject constructor(daoProvider:LearnProgramsDaoProvider):DaoExtender<Int, ProgramReview>(daoProvider,ProgramReview::class.java){

    fun getProgramIds(): List<Int?>? {
        return try {
            // Only id and learning_program_id are selected. The result has one programId per
            // review row, duplicates included, and is an empty list on SQLException.
            dao.queryBuilder().selectColumns("id","learning_program_id").query().map { it.programId}
        } catch (e: SQLException) {
            e.printStackTrace()
            listOf()
        }
    }
}
