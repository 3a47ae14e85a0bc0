/*
 * Loads admin-channel messages and turns them into ComponentData for the screen, and also handles
 * likes, clearing "new" marks, tag filtering and the blocking-message flag. getMessages fetches
 * from the API, stores the mapped beans in MessagesProvider and records in
 * BlockingMessageDataStorage whether any fetched message is blocked. If the fetch fails, it falls
 * back to the provider's cached list and returns the error alongside it. hasBlockingMessages later
 * reads the flag that fetch wrote. Services are resolved from the application assembly when the
 * interactor is created, except the event bus, which is resolved on first use.
 */
package com.elberex.message_chat.screens.messages

import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.data.CommentsCountComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.HasArticleComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageMultipleComponent
import com.elberex.core.data.IsAllowCommentingComponent
import com.elberex.core.data.IsCommentedComponent
import com.elberex.core.data.LikeComponent
import com.elberex.core.data.StringDateComponent
import com.elberex.core.data.TagListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.message.MessageBean
import com.elberex.core.data.tags.TagDto
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.moduleConfiguration
import com.elberex.core.providers.admin_channel.MessagesProvider
import com.elberex.core.screens.blocking_message.BlockingMessageDataStorage
import com.elberex.core.services.CodeException
import com.elberex.core.services.dto.MessageDto
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.toInt
import com.elberex.core.view.image.ErrorDesc
import com.elberex.message_chat.service.MessageDateFormatter
import com.elberex.message_chat.service.MessagesIsNewService
import com.elberex.message_chat.service.admin_channel.MessagesApiService
import com.elberex.screens.types.base.interactor.Interactor

class MessagesInteractor : Interactor() {

    private val apiService = BaseApp.getApplication().assembly.getInstance(MessagesApiService::class.java)
    private val isNewService = BaseApp.getApplication().assembly.getInstance(MessagesIsNewService::class.java)
    val dateFormatter = BaseApp.getApplication().assembly.getInstance(MessageDateFormatter::class.java)

    private val messagesProvider = BaseApp.getApplication().assembly.getInstance(MessagesProvider::class.java)
    private val networkStateProvider =
        BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)
    private val blockingMessageDataStorage =
        BaseApp.getApplication().assembly.getInstance(BlockingMessageDataStorage::class.java)
    private val eventBus: AppEventBus by lazy {
        BaseApp.getApplication().assembly.getInstance(AppEventBus::class.java)
    }

    private val networkToDbMapper = { it: MessageDto -> NetworkToDbMapper(it) }

    /**
     * Orders distinct tags by how often their id occurs, most frequent first. Sorting by name
     * first makes ties keep name order, because groupBy keeps first-seen order and
     * sortedByDescending is stable. Example: [b(2), a(1), b(2)] sorts to [a, b, b], groups to
     * {1:1, 2:2}, and yields components for b, then a. find takes the first tag with each id from
     * the unsorted input.
     */
    private val dbTagsToViewMapper = { tags: List<TagDto> ->
        tags
            .sortedBy { it.name }
            .groupBy { it.id }
            .mapValues { it.value.size }
            .toList()
            .sortedByDescending { (_, v) -> v }
            .mapNotNull { tags.find { tag -> tag.id == it.first } }
            .map { categoryDto ->
                ComponentData {
                    +TitleComponent(categoryDto.name.orEmpty())
                    +IdComponent(categoryDto.id)
                }
            }
    }
    /**
     * Boolean flags become marker components only when true, so a missing component means false.
     */
    private val dbToViewMapper = { message: MessageBean ->
        ComponentData {
            +IdComponent(message.id)
            +DescriptionComponent(message.text)
            +StringDateComponent(dateFormatter.format(message.sendDateMs))
            if (message.allowCommenting) {
                +IsAllowCommentingComponent
            }
            if (message.isCommented) {
                +IsCommentedComponent
            }
            +LikeComponent(message.isLiked.toInt(), message.countLikes)
            +CommentsCountComponent(message.countComments, message.countNewComments)
            +TitleComponent(message.adminName)
            // The avatar is attached only when the built Image reports at least one size;
            // otherwise the message has no image component.
            Image(message.adminAvatar).takeIf { it.hasAnySize() }?.let {
                +ImageMultipleComponent(it, ErrorDesc())
            }
            if (message.hasArticle) {
                +HasArticleComponent
            }
        }
    }

    fun isOnline(): Boolean = networkStateProvider.isConnected

    /**
     * Returns ((tag components, message components), error). The error is non-null only when the
     * network path threw, and then the messages come from the provider's cached list.
     */
    suspend fun getMessages(): Pair<Pair<List<ComponentData>, List<ComponentData>>, Throwable?> {
        var throwable: Throwable? = null
        val messages = try {
            val messagesDto = apiService.getMessages().success.messages.orEmpty()
            val messages = messagesDto.map(networkToDbMapper)
            // The provider and the blocking flag are updated only after a successful response, so
            // a failed fetch leaves both unchanged.
            messagesProvider.addList(messages)
            blockingMessageDataStorage.setBlockingMessageFlag(hasBlockedMessages(messagesDto))
            messages
        } catch (e: Throwable) {
            throwable = e
            messagesProvider.list
        }

        // The tag list is always empty here, so the first element of the result is always an empty
        // list.
        val tags: List<TagDto> = emptyList()
        // Messages are ordered newest first by sendDateMs before mapping.
        return dbTagsToViewMapper(tags) to messages
            .sortedByDescending { it.sendDateMs }
            .map(dbToViewMapper) to throwable
    }

    private fun hasBlockedMessages(list: List<MessageDto>): Boolean {
        // Only the value 1 counts as blocked; any other value is treated as not blocked.
        return list.any { it.isBlocked == 1 }
    }

    suspend fun setLike(messageId: Int): MessageBean {
        with(apiService.sendLike(messageId)) {
            // A response carrying an error code is thrown as CodeException before success is read.
            // The returned bean is not written back to the provider.
            error?.code?.let { code -> throw CodeException(code) }
            return networkToDbMapper(success.message)
        }
    }

    suspend fun removeLike(messageId: Int): MessageBean {
        with(apiService.sendUnlike(messageId)) {
            error?.code?.let { code -> throw CodeException(code) }
            return networkToDbMapper(success.message)
        }
    }

    /**
     * Returns true only when there were new ids to report. The ids are queued with add before
     * send, and the IsNewChanged event for this module is fired on the UI thread after sending.
     */
    suspend fun clearIsNew(): Boolean {
        val listIsNew = messagesProvider.isNewIds
        if (listIsNew.isNotEmpty()) {
            isNewService.add(*listIsNew.toIntArray())
            isNewService.send()
            eventBus.fireEventOnUiThread(CoreEvents.IsNewChanged(moduleConfiguration.id))
            return true
        }
        return false
    }

    fun filterDataByTag(
        tagData: ComponentData,
        messages: List<ComponentData>,
    ): List<ComponentData> {
        // Keeps a message only if its TagListComponent has a tag whose IdComponent id equals
        // tagData's. Messages without a tag list are dropped.
        return messages.filter { messageData ->
            (messageData.get<TagListComponent>()?.tags?.any {
                val tagTagData = it.get<IdComponent>()?.id
                val tagId = tagData.get<IdComponent>()?.id
                tagTagData == tagId
            }) == true
        }
    }

    /**
     * Reports the flag that a successful getMessages stored.
     */
    fun hasBlockingMessages(): Boolean {
        return blockingMessageDataStorage.hasBlockingMessage()
    }
}
