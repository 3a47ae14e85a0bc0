/*
 * Queries LearningItemTable rows, keyed by String id, that belong to a module. getListByQuery
 * returns an unexecuted QueryBuilder that the caller still has to run. The other methods run their
 * query at once and select only the columns they read, so every other field of the rows they load
 * is left unset.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.db.tables.LearningItemTable
import com.elberex.objectstore.DaoExtender
import com.j256.ormlite.stmt.QueryBuilder
import java.sql.SQLException
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class LearningItemsProvider @Inject constructor(
    daoProvider: LearnProgramsDaoProvider
) : DaoExtender<String, LearningItemTable>(daoProvider, LearningItemTable::class.java) {

    @Throws(SQLException::class)
    fun getListByQuery(
        moduleId: Int,
        categoryId: Int?,
        itemId: List<String>?,
        isDirectAvailable: Boolean?
    ): QueryBuilder<LearningItemTable, String> {
        return dao.queryBuilder().apply {
            where().eq("module_id", moduleId).apply {
                categoryId?.let {
                    and().eq("category_id", it)
                }
                itemId?.let {
                    and().`in`("id", it)
                }
                isDirectAvailable?.let {
                    and().eq("is_direct_available", it)
                }
            }
            orderBy("order", true)
        }
    }

    /**
     * Each returned row has only id and updated_at filled in.
     */
    fun getUpdates(moduleId: Int): List<LearningItemTable> {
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

    /**
     * Returns null when no row has this id or its track_order is null.
     */
    @Throws(SQLException::class)
    fun getTrackOrder(id: String): LearningItemTable.TrackOrder? {
        return dao.queryBuilder()
            .selectColumns(
                "track_order",
            )
            .where()
            .idEq(id)
            .queryForFirst()
            ?.trackOrder
    }

    /**
     * A missing row and a null or false flag both give false.
     */
    fun isDirectAvailable(id: String): Boolean {
        return dao.queryBuilder()
            .selectColumns(
                "is_direct_available",
            )
            .where()
            .idEq(id)
            .queryForFirst()?.isDirectAvailable == true
    }
}
