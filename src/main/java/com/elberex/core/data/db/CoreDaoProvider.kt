/*
 * Opens the database named "common" at version 2 with no custom cursor factory. It lists the three
 * table classes that the base upgrade logic either recreates or migrates.
 */
package com.elberex.core.data.db

import android.content.Context
import com.elberex.core.features.blocking_message.data.db.BlockingMessageTable
import com.elberex.core.features.blocking_message.data.db.BlockingOfflineMessageTable
import com.elberex.core.features.is_new.data.db.ProcessEventTable

class CoreDaoProvider(context: Context) : BaseDaoProvider(context, "common", null, 2) {

    override fun getTables(): Array<Class<out Any>> = arrayOf(
        ProcessEventTable::class.java,
        BlockingMessageTable::class.java,
        BlockingOfflineMessageTable::class.java
    )
}
