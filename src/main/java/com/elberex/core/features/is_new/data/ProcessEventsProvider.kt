/*
 * Stores ProcessEventTable rows through the inherited ORMLite DAO and adds lookups by event type
 * and entity key, plus create-or-update helpers.
 */
package com.elberex.core.features.is_new.data

import com.elberex.core.data.beans.EntityKey
import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.core.features.is_new.data.db.ProcessEventTable
import com.elberex.objectstore.DaoExtender

class ProcessEventsProvider(dao: CoreDaoProvider) :
    DaoExtender<EntityKey, ProcessEventTable>(dao, ProcessEventTable::class.java) {
    init {
        // With the object cache off, every query builds fresh objects from the database instead of
        // reusing cached instances.
        this.dao.setObjectCache(false)
    }

    /**
     * Returns rows of the given type whose entity key is one of ids.
     */
    fun getListByType(type: ProcessEventTable.Type, ids: List<EntityKey>): List<ProcessEventTable> =
        this.dao.queryBuilder()
            .where()
            .eq(ProcessEventTable.COLUMN_TYPE, type).and()
            .`in`(ProcessEventTable.COLUMN_ENTITY_ID, ids)
            .query()

    fun create(entity: ProcessEventTable): Boolean {
        val status = dao.createOrUpdate(entity)
        return status.isCreated || status.isUpdated
    }

    /**
     * Runs all writes in one ORMLite batch and sums the changed-line counts, so three new rows
     * return 3.
     */
    fun create(entity: List<ProcessEventTable>): Int = dao.callBatchTasks {
        entity.sumBy { dao.createOrUpdate(it).numLinesChanged }
    }
}
