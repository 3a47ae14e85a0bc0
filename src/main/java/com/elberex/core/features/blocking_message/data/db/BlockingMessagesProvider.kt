/*
 * Reads blocking-message rows through the inherited DAO. It can return every row whose is_blocked
 * column is true, or only report whether any such row exists.
 */
package com.elberex.core.features.blocking_message.data.db

import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.objectstore.DaoExtender

class BlockingMessagesProvider(daoProvider: CoreDaoProvider) :
    DaoExtender<Int, BlockingMessageTable>(daoProvider, BlockingMessageTable::class.java) {
    val blockingMessages: List<BlockingMessageTable>
        get() = dao.queryBuilder().apply {
            where().eq("is_blocked", true)
        }.query()

    /**
     * Uses a count query, so no rows are loaded just to test for existence.
     */
    fun hasBlockingMessages(): Boolean {
        return dao.queryBuilder().apply {
            where().eq("is_blocked", true)
        }.countOf() > 0
    }
}
