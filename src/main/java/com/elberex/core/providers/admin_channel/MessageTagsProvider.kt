package com.elberex.core.providers.admin_channel

import com.elberex.core.data.message.MessageTagTable
import com.elberex.objectstore.DaoExtender
import javax.inject.Inject
import javax.inject.Singleton

/** The stored tags of the admin channel's messages. */
@Singleton
class MessageTagsProvider @Inject constructor(daoProvider: MessagesDaoProvider) :
    DaoExtender<Int, MessageTagTable>(daoProvider, MessageTagTable::class.java)
