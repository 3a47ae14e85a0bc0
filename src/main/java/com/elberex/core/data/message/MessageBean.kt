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

    @DatabaseField(columnName = "is_blocked")
    var isBlocked: Boolean = false

    @DatabaseField
    var isLiked: Boolean = false

    @DatabaseField
    var countLikes: Int = 0

    @DatabaseField
    var adminName: String? = null

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var adminAvatar: ApiFile? = null

    // Comments and articles: the server sends none of them yet, so they stay off.
    var allowCommenting: Boolean = false
    var isCommented: Boolean = false
    var countComments: Int = 0
    var countNewComments: Int = 0
    var hasArticle: Boolean = false

    /** A new (unread) message that arrived by push; [sendDate] in seconds. */
    constructor(id: Int, text: String, sendDate: Long) : this() {
        this.id = id
        this.text = text
        sendDateMs = sendDate * 1000
        isNew = true
    }

    constructor(message: MessageDto) : this() {
        id = message.id
        text = message.text.orEmpty()
        sendDateMs = message.sendDate * 1000
        image = message.image
        isNew = message.isNew == 1
        isBlocked = message.isBlocked == 1
        isLiked = message.like == 1
        countLikes = message.countLikes
        adminName = message.adminName
        adminAvatar = message.adminAvatar
    }
}
