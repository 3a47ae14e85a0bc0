/*
 * Reads and deletes LearningItemStatisticTable rows, keyed by String id, either through an
 * explicit list of ids or by module_id. No method catches SQLException, so any database error
 * reaches the caller.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.LearningItemStatisticTable
import com.elberex.objectstore.DaoExtender
import java.sql.SQLException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class LearningItemsStatisticProvider @Inject constructor(
    daoProvider: LearnProgramsDaoProvider
) : DaoExtender<String, LearningItemStatisticTable>(daoProvider, LearningItemStatisticTable::class.java) {

    @Throws(SQLException::class)
    fun getListByIds(ids: List<String>): List<LearningItemStatisticTable> {
        return dao.queryBuilder().apply {
            where().`in`("id", ids)
        }.query()
    }

    /**
     * The partial select fills only id and updated_at in each returned row, and all other fields
     * keep their defaults.
     */
    fun getUpdates(moduleId: Int): List<LearningItemStatisticTable> {
        return dao.queryBuilder()
            .selectColumns(
                "id",
                "updated_at",
            )
            .apply {
                where().eq("module_id", moduleId)
            }.query()
    }

    fun deleteByIds(ids: List<String>) {
        dao.deleteBuilder().apply {
            where().`in`("id", ids)
        }.delete()
    }
}
