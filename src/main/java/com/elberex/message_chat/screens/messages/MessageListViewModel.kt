/*
 * Drives a paged message list that is filtered by tags. request() loads the tags into tagsFlow
 * first and then signals requestFlow. getPageFlow combines that signal with filterFlow, so each
 * change produces a fresh paging flow for the current tags. While pages load, the ids of new items
 * are reported back to the repository. Tag clicks replace the filter only when the network is
 * connected, and like results come back through updateItemFlow.
 */
package com.elberex.message_chat.screens.messages

import androidx.lifecycle.viewModelScope
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.features.blocking_message.data.BlockingMessageRepository
import com.elberex.core.paging.PagedSource
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.utils.DeeplinkProcessing
import com.elberex.core.view.adapters.tags.TagsDialog
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.message_chat.data.MessagesRepository
import com.elberex.message_chat.data.MessagesTagRepository
import com.elberex.message_chat.data.model.MessageModel
import com.elberex.message_chat.screens.messages.data.MessagesFilterModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach

internal class MessageListViewModel(
        private val repository: MessagesRepository,
        private val tagsRepository: MessagesTagRepository,
        private val networkStateProvider: NetworkStateProvider,
        private val blockingMessagesRepository: BlockingMessageRepository,
        private val eventBus: AppEventBus,
        private val deeplinkProcessing: DeeplinkProcessing
) : ElberexViewModel() {

    /**
     * Has no initial value, so the combine in getPageFlow emits nothing until request() emits here
     * after the tags step.
     */
    private val requestFlow = MutableSharedFlow<Unit>()
    /**
     * An empty tag list means no tag filter; the repository then receives an empty id list.
     */
    val filterFlow = MutableStateFlow(MessagesFilterModel(emptyList()))

    val tagsFlow = MutableSharedFlow<List<TagModel>>()
    /**
     * Carries the server's model after a successful like, or the unchanged original item on
     * failure so the UI can restore its previous state.
     */
    val updateItemFlow = MutableSharedFlow<MessageModel>()

    /**
     * Each emission of requestFlow or filterFlow yields a new inner paging flow. For example,
     * selecting a tag with id 5 leads to repository.getPageFlow(listOf(5)).
     */
    fun getPageFlow(moduleId: Int): Flow<Flow<PagedSource.ResultPage<Int, MessageModel>>> {
        return combine(
                requestFlow,
                filterFlow
        ) { _, model ->
            repository.getPageFlow(model.tags.map { it.id })
                    .onEach { resultPage ->
                        val ids = resultPage.page.items.filter { item -> item.isNew }.map { it.id }
                        repository.sendIsNew(moduleId, ids)
                    }
                    .flowOn(Dispatchers.IO)
        }
                .flowOn(Dispatchers.IO)
    }

    fun onTagClick(it: TagModel) {
        if (!networkStateProvider.isConnected()) {
            message(CommonMessage.NoNetworkError())
            return
        }

        viewModelScope.launch {
            // The filter is a one-element list, so a click replaces any previously selected tag
            // rather than adding to it.
            filterFlow.emit(MessagesFilterModel(listOf(it)))
        }
    }

    fun onTagClearClick() {
        if (!networkStateProvider.isConnected()) {
            message(CommonMessage.NoNetworkError())
            return
        }

        viewModelScope.launch {
            filterFlow.emit(MessagesFilterModel(emptyList()))
        }
    }

    fun request() {
        //Используем эту логику, чтобы запрос в соответствии с фильтром отправился только после загрузки тегов
        viewModelScope.launch {
            try {
                val items = tagsRepository.getPageFlow().firstOrNull()
                if (items != null) {

                    // When the tag source reports a next page, an extra TagModel(0, "more") entry
                    // is appended after the loaded tags.
                    val tags = if (items.page.next != null) {
                        items.page.items + TagModel(0, "more")
                    } else {
                        items.page.items
                    }

                    tagsFlow.emit(tags)
                }

            } catch (error: Throwable) {
                // If loading from the tag source throws, the locally stored tags are shown
                // instead.
                error.printStackTrace()
                val items = tagsRepository.getLocalTags()
                tagsFlow.emit(items)
            }

            // Reached after success, failure, or a null first page, so messages are requested even
            // when no tags were emitted.
            requestFlow.emit(Unit)
        }

        //Получаем и сохраняем сообщения из блокирующего уведомления
        viewModelScope.launch {
            try {
                blockingMessagesRepository.fetch()
                val hasBlockedMessages = blockingMessagesRepository.hasBlockedMessages()
                // The blocking-message event is suppressed while a deeplink is being processed.
                if(hasBlockedMessages && !deeplinkProcessing.isDeeplinkProcessing()) {
                    eventBus.fireEventOnUiThread(CoreEvents.ShowBlockingMessage())
                }
            } catch (error: Throwable) {
                error.printStackTrace()
            }
        }
    }

    fun onLikeClick(item: MessageModel, value: Boolean) {
        viewModelScope.launch {
            try {
                // The repository call runs on the IO dispatcher and returns the updated model that
                // replaces the item.
                val model = withContext(Dispatchers.IO) { repository.setLike(item.id, value) }
                updateItemFlow.emit(model)
            } catch (error: Throwable) {
                error.printStackTrace()
                message(CommonMessage.error(error))
                updateItemFlow.emit(item)
            }
        }
    }

    fun onItemClick(item: MessageModel) {
        if (!networkStateProvider.isConnected()) {
            message(CommonMessage.NoNetworkError())
            return
        }
        navigate(MessagesChatAndroidRouter.toMessageArticleScreen(item.id))
    }

    fun onCommentsClick(item: MessageModel) {
        // Unlike onItemClick, this navigation does not check connectivity first.
        navigate(MessagesChatAndroidRouter.toCommentsScreen(item.id))
    }

    fun onTagMoreClick() {
        if (!networkStateProvider.isConnected()) {
            message(CommonMessage.NoNetworkError())
            return
        }

        // The dialog receives its own tag paging flow; a selection goes through onTagClick, which
        // checks connectivity again before changing the filter.
        dialog(
                TagsDialog(
                        tagsRepository.getPageFlow().flowOn(Dispatchers.IO)
                ) {
                    onTagClick(it)
                }
        )
    }
}
