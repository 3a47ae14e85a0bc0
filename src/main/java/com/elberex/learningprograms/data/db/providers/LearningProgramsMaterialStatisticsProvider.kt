/*
 * Reads and updates single columns of LearningProgramMaterialStatistic rows keyed by material id.
 * Reads select just the column they need and fall back to 0 or an empty list. Writes are UPDATE
 * statements that change one column of the row with the given id and change nothing if no such row
 * exists. Every method catches SQLException and only prints it.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.LearningProgramMaterialStatistic
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class LearningProgramsMaterialStatisticsProvider @Inject constructor(
    daoProvider: LearnProgramsDaoProvider
) : DaoExtender<Int, LearningProgramMaterialStatistic>(daoProvider, LearningProgramMaterialStatistic::class.java) {

    fun getMaterialStatisticsByIds(ids: List<Int>): List<LearningProgramMaterialStatistic> {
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
     * A missing row gives 0 attempts, the same as a failed query.
     */
    fun getAttempt(materialId: Int): Int {
        return try {
            dao.queryBuilder()
                .selectColumns("attempt").apply {
                    where().idEq(materialId)
                }
                .queryForFirst()?.attempt ?: 0
        } catch (e: SQLException) {
            e.printStackTrace()
            0
        }
    }

    /**
     * Returns 0L when no row exists or the query fails, so callers cannot tell an unset start from
     * an error.
     */
    fun getStartTime(materialId: Int): Long {
        return try {
            dao.queryBuilder()
                .selectColumns("start_time").apply {
                    where().idEq(materialId)
                }
                .queryForFirst()?.startTime ?: 0L
        } catch (e: SQLException) {
            e.printStackTrace()
            0L
        }
    }

    fun setAttempt(
        materialId: Int,
        attempt: Int,
    ) {
        try {
            dao.updateBuilder().apply {
                // Set the column name and its new value
                updateColumnValue("attempt", attempt)
                where().idEq(materialId)
                // Execute the prepared update statement
            }.update()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    /**
     * Resets is_checked to false on the row with this id and leaves the other columns untouched.
     */
    fun dropChecked(id: Int) {
        try {
            dao.updateBuilder().apply {
                updateColumnValue("is_checked", false)
                where().idEq(id)
            }.update()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }
}
