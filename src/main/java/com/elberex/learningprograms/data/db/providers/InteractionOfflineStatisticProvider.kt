/*
 * Gives singleton access to stored InteractionOfflineStatistic rows keyed by Int id, adding
 * lookups and a bulk delete by the material_id column on top of the inherited dao. The two list
 * readers catch SQLException and return an empty list, while contains and deleteByMaterialIds let
 * the exception reach the caller.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.InteractionOfflineStatistic
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class InteractionOfflineStatisticProvider @Inject constructor(
    daoProvider: LearnProgramsDaoProvider,
) : DaoExtender<Int, InteractionOfflineStatistic>(daoProvider, InteractionOfflineStatistic::class.java) {

    @Throws(SQLException::class)
    fun contains(id: Int) = dao.idExists(id)

    fun getByMaterialId(materialId: Int): List<InteractionOfflineStatistic> = try {
        dao.queryBuilder()
            .apply {
                where().eq("material_id", materialId)
            }
            .query()
    } catch (e: SQLException) {
        // The failure is only printed, so a caller cannot tell a database error from a material
        // that has no rows.
        e.printStackTrace()
        listOf()
    }

    fun getByMaterialIds(ids: Collection<Int>): List<InteractionOfflineStatistic> = try {
        dao.queryBuilder()
            .apply {
                where().`in`("material_id", ids)
            }
            .query()
    } catch (e: SQLException) {
        e.printStackTrace()
        listOf()
    }

    @Throws(SQLException::class)
    fun deleteByMaterialIds(ids: Set<Int>) {
        dao.deleteBuilder().apply {
            where().`in`("material_id", ids)
        }.delete()
    }

}
