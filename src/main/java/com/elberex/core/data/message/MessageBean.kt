/*
 * ORMLite row of one admin-channel message, filled either from a server MessageDto or from the
 * three values a push carries. Flags that arrive as 0/1 ints become Booleans, and times in seconds
 * become milliseconds.
 */
package com.elberex.core.data.message

import com.elberex.core.services.dto.MessageDto
import com.elberex.commonresources.data.api.ApiFile
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

/**
 * A stored message of the admin channel (see MessagesProvider).
 */
@DatabaseTable
class MessageBean() {
    /**
     * The server's message id is the primary key; it is not generated locally.
     */
    @DatabaseField(id = true)
    var id: Int = 0

    @DatabaseField
    var text: String = ""

    @DatabaseField
    var sendDateMs: Long = 0

    @DatabaseField
    var image: String? = null

    @DatabaseField
    var isNew: Boolean = false

    /**
     * The only field with an explicit column name; the others use their field names.
     */
    @DatabaseField(columnName = "is_blocked")
    var isBlocked: Boolean = false

    @DatabaseField
    var isLiked: Boolean = false

    @DatabaseField
    var countLikes: Int = 0

    @DatabaseField
    var adminName: String = ""

    /**
     * Java-serialized into a single column, as tags is below.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var adminAvatar: ApiFile? = null

    @DatabaseField
    var allowCommenting: Boolean = false

    @DatabaseField
    var isCommented: Boolean = false

    @DatabaseField
    var countComments: Int = 0

    @DatabaseField
    var countNewComments: Int = 0

    @DatabaseField
    var hasArticle: Boolean = false

    /** The HTML of the message's article (when [hasArticle]). */
    @DatabaseField
    var articleContent: String? = null

    /** The ids of the message's tags (see MessageTagTable). */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var tags: ArrayList<Int> = ArrayList()

    /** A new (unread) message that arrived by push; [sendDate] in seconds. */
    constructor(id: Int, text: String, sendDate: Long) : this() {
        this.id = id
        this.text = text
        // Converts seconds to milliseconds: a sendDate of 12 is stored as 12000.
        sendDateMs = sendDate * 1000
        // Only the new flag is set; likes, comments, article and tags keep their defaults.
        isNew = true
    }

    constructor(message: MessageDto) : this() {
        id = message.id
        text = message.text.orEmpty()
        sendDateMs = message.sendDate * 1000
        image = message.image
        // Only exactly 1 counts as true; 0 or any other number gives false, for every flag here.
        isNew = message.isNew == 1
        isBlocked = message.isBlocked == 1
        isLiked = message.like == 1
        countLikes = message.countLikes
        adminName = message.adminName.orEmpty()
        adminAvatar = message.adminAvatar
        // A null tag list becomes empty, and it is copied into an ArrayList to match the field's
        // type.
        tags = ArrayList(message.tags.orEmpty())
        // hasArticle follows from whether article text came, so both fields agree for messages
        // built here.
        hasArticle = message.article != null
        articleContent = message.article
        allowCommenting = message.allowCommenting == 1
        isCommented = message.isCommented == 1
        countComments = message.countComments
        countNewComments = message.countNewComments
    }
}
