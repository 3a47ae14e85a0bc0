package com.elberex.core.features.blocking_message.data.db

import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.objectstore.DaoExtender

/**
 * The unblocks not yet sent to the server.
 */
class BlockingOfflineMessagesProvider(daoProvider: CoreDaoProvider) :
    DaoExtender<Int, BlockingOfflineMessageTable>(daoProvider, BlockingOfflineMessageTable::class.java)
