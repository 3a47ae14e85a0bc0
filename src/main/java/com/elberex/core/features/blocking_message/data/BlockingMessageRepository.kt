/*
 * Keeps the local blocking messages in step with the server. Unblocks made on the device go into
 * an offline table that the next fetch pushes to the server. The fetch then replaces the message
 * table with the full paged server list. Reads use the offline table to stop treating those
 * messages as new.
 */
package com.elberex.core.features.blocking_message.data

import com.elberex.commonresources.ext.receivePages
import com.elberex.core.features.blocking_message.data.db.BlockingMessageTable
import com.elberex.core.features.blocking_message.data.db.BlockingMessagesProvider
import com.elberex.core.features.blocking_message.data.db.BlockingOfflineMessageTable
import com.elberex.core.features.blocking_message.data.db.BlockingOfflineMessagesProvider
import com.elberex.core.features.blocking_message.data.network.BlockingMessageApi
import com.elberex.core.screens.blocking_message.BlockingMessageDataStorage

class BlockingMessageRepository(
    private val api: BlockingMessageApi,
    private val db: BlockingMessagesProvider,
    private val offline: BlockingOfflineMessagesProvider,
    private val blockingMessageDataStorage: BlockingMessageDataStorage
) {

    suspend fun fetch() {
        // Send locally unblocked messages to the server before clearing them
        with(offline.list) {
            // If any call throws, deleteAll is skipped and every offline id is sent again on the
            // next fetch.
            forEach { api.unblockMessage(it.id) }
            offline.deleteAll()
        }
        with(receivePages { page, limit -> api.getBlockingMessages(page, limit) }.map { BlockingMessageTable(it) }) {
            // Replacing the table whole drops messages the server no longer returns; the flag is
            // true only if some page returned an item.
            db.deleteAll()
            db.addList(this)
            blockingMessageDataStorage.setBlockingMessageFlag(isNotEmpty())
        }
    }

    suspend fun hasBlockedMessages() = blockingMessageDataStorage.hasBlockingMessage() || db.hasBlockingMessages()

    suspend fun getBlockingMessages() = with(offline.list.associateBy { it.id }) {
        db.blockingMessages.map { it.toModel(this) }
    }

    suspend fun unblockMessage(id: Int){
        try{
            api.unblockMessage(id).success?.message?.let {
                db.addObject(BlockingMessageTable(it))
            }
        } finally {
            // Runs even when the API call throws, so the unblock is kept for the next fetch and
            // the message stops reading as new at once.
            offline.addObject(BlockingOfflineMessageTable(id))
        }
    }

    /**
     * Integer division turns milliseconds into whole seconds, so 5_999 ms becomes 5; isNew is
     * cleared for any id that has an offline record.
     */
    private fun BlockingMessageTable.toModel(offline: Map<Int, BlockingOfflineMessageTable>) =
        BlockingMessageModel(id, text, (sendDateMs / 1000).toInt(), image, unblockText, isNew && !offline.containsKey(id))
}
