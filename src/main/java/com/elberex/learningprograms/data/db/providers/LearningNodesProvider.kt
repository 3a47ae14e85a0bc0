/*
 * Stores LearningNodeTable rows as children of a parent id, and lists or deletes them one parent
 * at a time or groups them for many parents at once.
 */
package com.elberex.learningprograms.data.db.providers

import com.elberex.learningprograms.LearnProgramsDaoProvider
import com.elberex.learningprograms.data.LearningItemId
import com.elberex.learningprograms.data.db.tables.LearningNodeTable
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class LearningNodesProvider @Inject constructor(
    daoProvider: LearnProgramsDaoProvider
) : DaoExtender<Int, LearningNodeTable>(daoProvider, LearningNodeTable::class.java) {

    fun getList(itemId: Int): List<LearningNodeTable> {
        return dao.queryBuilder()
            .apply {
                where().eq("parent_id", itemId)
            }
            .orderBy("order", true)
            .query()
    }

    fun deleteByParentId(itemId: Int) {
        dao.deleteBuilder()
            .apply {
                where().eq("parent_id", itemId)
            }
            .delete()
    }

    /**
     * Groups the child rows by parentId and turns each entityType and entityId pair into a string
     * id through LearningItemId.get. A parent with no rows is absent from the map rather than
     * mapped to an empty list. Unlike getList, no orderBy is applied, so each list follows the
     * query's row order.
     */
    fun getProgramToNodesMap(ids: List<Int>): Map<Int, List<String>> {
        val list = dao.queryBuilder()
            .where()
            .`in`("parent_id", ids)
            .query()

        val learningItemsMap = mutableMapOf<Int, MutableList<String>>()

        list.forEach {
            val learningItemId = learningItemsMap.getOrPut(it.parentId) {
                mutableListOf()
            }
            val id = LearningItemId.get(it.entityType, it.entityId)
            learningItemId.add(id)
        }

        return learningItemsMap
    }
}
