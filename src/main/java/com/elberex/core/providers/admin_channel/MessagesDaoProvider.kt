/*
 * Opens the messages database through BaseDaoProvider, with its version taken from
 * DatabaseVersions, and registers the message and tag tables.
 */
package com.elberex.core.providers.admin_channel

import android.content.Context
import com.elberex.core.DatabaseVersions
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.core.data.message.MessageBean
import com.elberex.core.data.message.MessageTagTable
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The "messages" database: the admin channel's messages and their tags.
 */
@Singleton
class MessagesDaoProvider @Inject constructor(
    @AppContext context: Context,
) : BaseDaoProvider(context, "messages", null, DatabaseVersions.Messages) {

    /**
     * These are the table classes this database holds. MessagesProvider and MessageTagsProvider
     * are both built on this provider.
     */
    override fun getTables(): Array<Class<*>> = arrayOf(MessageBean::class.java, MessageTagTable::class.java)
}
