package com.elberex.core.providers.admin_channel

import com.elberex.core.data.message.MessageBean
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The stored messages of the admin channel.
 */
@Singleton
class MessagesProvider @Inject constructor(daoProvider: MessagesDaoProvider) :
    DaoExtender<Int, MessageBean>(daoProvider, MessageBean::class.java) {

    /** How many of the messages are not read yet. */
    fun getUnreadCount(): Int = getList().count { it.isNew }

    /** The ids of the messages not read yet. */
    val isNewIds: List<Int>
        get() = getList().filter { it.isNew }.map { it.id }
}
