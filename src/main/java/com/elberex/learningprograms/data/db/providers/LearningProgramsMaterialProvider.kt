/*
 * Reads LearningProgramMaterial rows keyed by Int id. Every method catches SQLException, prints it
 * and returns a fallback of null, 0 or an empty list, so callers see a database error the same way
 * as missing data.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterial
import com.elberex.learningprograms.data.db.tables.ProgramMaterialVideoInteraction
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class LearningProgramsMaterialProvider @Inject constructor(
    daoProvider: LearnProgramsDaoProvider
) : DaoExtender<Int, LearningProgramMaterial>(daoProvider, LearningProgramMaterial::class.java) {

    /**
     * Only the interactions column is selected. The result is null when the row is missing, when
     * the stored value is null or when the query fails.
     */
    fun getInteractions(materialId: Int): List<ProgramMaterialVideoInteraction>? {
        return try {
            dao.queryBuilder()
                .selectColumns("interactions")
                .apply {
                    where().idEq(materialId)
                }.queryForFirst()?.interactions
        } catch (e: SQLException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * A missing row or a null max_points gives 0, the same as a failed query.
     */
    fun getMaterialMaxScores(id: Int): Int {
        return try {
            dao.queryBuilder()
                .selectColumns("max_points")
                .where()
                .idEq(id)
                .queryForFirst()?.maxPoints ?: 0
        } catch (e: SQLException) {
            e.printStackTrace()
            0
        }
    }

    fun getMaterialByIds(ids: List<Int>): List<LearningProgramMaterial> {
        return try {
            dao.queryBuilder()
                .where()
                .`in`("id", ids)
                .query()
        } catch (e: SQLException) {
            e.printStackTrace()
            listOf()
        }
    }

    /**
     * Selects only the id column and maps each row to its id, covering every stored material.
     */
    fun getMaterialIds(): List<Int> {
        return try {
            dao.queryBuilder()
                .selectColumns("id")
                .query()
                .map { it.id }
        } catch (e: SQLException) {
            e.printStackTrace()
            listOf()
        }
    }
}
