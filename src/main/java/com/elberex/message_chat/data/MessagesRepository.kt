/*
 * Loads admin-channel messages from the API, stores them in a local provider and maps them to
 * MessageModel for display. Each page is saved locally before its tags are resolved from the tag
 * repository. Liking sends the like, fetches the message again and merges the fresh copy with the
 * cached one before saving it. Marking messages as seen queues their ids, sends them and then
 * fires an event on the UI thread.
 */
package com.elberex.message_chat.data

import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.data.message.MessageBean
import com.elberex.core.data.message.MessageTagTable
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.features.is_new.data.LikeEntityRepository
import com.elberex.core.paging.PagedSource
import com.elberex.core.providers.admin_channel.MessagesProvider
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.message_chat.data.model.MessageModel
import com.elberex.message_chat.service.MessagesIsNewService
import com.elberex.message_chat.service.admin_channel.MessagesApiService
import kotlinx.coroutines.flow.Flow

internal class MessagesRepository(
    internal val api: MessagesApiService,
    internal val db: MessagesProvider,
    internal val tagsRepository: MessagesTagRepository,
    private val isNewEntityRepository: MessagesIsNewService,
    private val likeEntityRepository: LikeEntityRepository,
    private val appEventBus: AppEventBus,
) {

    fun getPageFlow(tags: List<Int>): Flow<PagedSource.ResultPage<Int, MessageModel>> {
        // Paging starts at page 1, and the next key is page + 1 until a page comes back empty. For
        // example, an empty page 3 gives a null next key, which ends paging. The previous key is
        // always null.
        return PagedSource(1) { page: Int ->
            val beans = api.getMessages(page, tags).success.messages.map { MessageBean(it) }
            // Beans are saved before mapping, so setLike can later read cached fields for these
            // ids.
            db.addList(beans)
            // Tag ids from every message on the page are deduplicated and looked up in one call.
            // Keying the result by id lets toModel drop ids that have no local tag.
            val localTags = tagsRepository.getLocalTags(beans.flatMap { it.tags }.distinct()).associateBy { tag -> tag.id }
            PagedSource.Page(beans.map { it.toModel(localTags) }, if (beans.isEmpty()) null else page + 1, null)
        }.getFlow()
    }

    /**
     * This fetch is neither cached nor tag-resolved, and the empty map drops every tag id from the
     * model.
     */
    suspend fun getItem(id: Int): MessageModel {
        val message = api.getMessage(id).success.message
        return MessageBean(message).toModel(emptyMap())
    }

    suspend fun setLike(id: Int, isLike: Boolean): MessageModel {
        likeEntityRepository.sendLike("message", id, isLike)
        // The message is fetched only after sendLike returns. The cached copy is read after that,
        // and when none exists every field keeps the fresh value.
        val response = api.getMessage(id)
        val oldObject = db.getObject(id)
        val messageBean = MessageBean(response.success.message)
        // Keep locally known values over the ones from the fresh response
        messageBean.sendDateMs = oldObject?.sendDateMs ?: messageBean.sendDateMs
        messageBean.adminAvatar = oldObject?.adminAvatar ?: messageBean.adminAvatar
        messageBean.adminName = oldObject?.adminName ?: messageBean.adminName
        messageBean.tags = oldObject?.tags ?: messageBean.tags
        // The merged bean replaces the cached entry for this id.
        db.addObject(messageBean)
        return messageBean.toModel(tagsRepository.getLocalTags(messageBean.tags).associateBy { tag -> tag.id })
    }

    suspend fun sendIsNew(moduleId: Int, ids: List<Int>) {
        // An empty list returns before anything is queued, sent or announced.
        if (ids.isEmpty()) return

        isNewEntityRepository.add(*ids.toIntArray())
        isNewEntityRepository.send()

        // The event fires only after send returns, so if send throws, no event fires.
        appEventBus.fireEventOnUiThread(CoreEvents.IsNewChanged(moduleId))
    }

    private fun MessageBean.toModel(tags: Map<Int, TagModel>): MessageModel {

        return MessageModel(
            id = id,
            text = text,
            sendTime = (sendDateMs / 1000).toInt(),
            image = image?.takeIf { it.isNotEmpty() }?.let { ImageModel(FileModel(url = it, size = 0)) },
            isNew = isNew,
            likes = MessageModel.Likes(isLiked = isLiked, count = countLikes),
            comments = allowCommenting.takeIf { it }?.let {
                MessageModel.Comments(
                    isEnabled = isCommented,
                    count = countComments,
                    newCount = countNewComments
                )
            },
            article = hasArticle.takeIf { it }?.let {
                // The article exists only when hasArticle is true, and missing content becomes
                // empty text.
                MessageModel.Article(articleContent ?: "")
            },
            user = MessageModel.User(
                name = adminName,
                avatar = adminAvatar?.let { ImageModel(FileModel(url = it.url ?: "", size = it.size)) },
            ),
            tags = this.tags.mapNotNull { tags[it] }
        )
    }

    private fun MessageTagTable.toModel() = TagModel(
        id = id,
        name = name
    )
}
