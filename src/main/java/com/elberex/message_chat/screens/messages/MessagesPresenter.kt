/*
 * Presents the admin channel's message list. Each load fetches on the IO dispatcher, keeps the
 * full result in messages, then show() filters it by selectedTag into shown, which is what the
 * view lists. The view's item positions therefore index shown, not messages. Coroutines run on the
 * main dispatcher until destroy cancels them.
 */
package com.elberex.message_chat.screens.messages

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.LikeComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.moduleConfiguration
import com.elberex.core.services.CodeException
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.message_chat.service.NewMessageEvent
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The admin channel's feed: loads the messages (the stored ones when offline), marks them read,
 * likes or unlikes one on its like button, filters by a tag and reloads when a message arrives by
 * push for this module ([NewMessageEvent]).
 */
class MessagesPresenter @Inject constructor(
    private val appEventBus: AppEventBus
) : ListPresenter<MessagesChatAndroidRouter, MessagesAndroidView, MessagesInteractor, ScreenArguments>(),
    OnComponentClickListener, AppEventListener, CoroutineScope by CoroutineScope(Dispatchers.Main + Job()) {

    /**
     * messages is the whole last load and shown is the filtered subset on screen, so dropping a
     * tag needs no reload.
     */
    private var messages: List<ComponentData> = emptyList()
    private var shown: List<ComponentData> = emptyList()
    private var selectedTag: ComponentData? = null

    override fun viewCreated() {
        super.viewCreated()
        // This pairs with removeListener in destroy; without it the bus would keep calling a dead
        // presenter.
        appEventBus.addListener(this)
        load()
    }

    override fun onRefresh() = load()

    override fun onEvent(event: AppEvent) {
        if (event is NewMessageEvent && event.moduleId == moduleConfiguration.id) load()
    }

    private fun load() {
        launch {
            // The data is shown before the error is looked at, so a failed load still replaces the
            // list with whatever came back.
            val (data, error) = withContext(Dispatchers.IO) { interactor.getMessages() }
            val (tags, items) = data
            messages = items
            view.setTags(tags)
            show()
            // The offline check comes before the CodeException check, so a coded error while
            // offline still gets the network toast.
            when {
                error == null -> Unit
                !interactor.isOnline() -> view.showNetworkErrorToast()
                error is CodeException -> view.showCodeError(error.code)
                else -> view.showNetworkErrorToast()
            }
            // Messages are marked read only after a clean load, and a failure to mark them is
            // ignored.
            if (error == null) {
                runCatching { withContext(Dispatchers.IO) { interactor.clearIsNew() } }
            }
            // This runs whether or not the load failed.
            if (interactor.hasBlockingMessages()) appEventBus.fireEvent(CoreEvents.ShowBlockingMessage())
        }
    }

    private fun show() {
        shown = selectedTag?.let { interactor.filterDataByTag(it, messages) } ?: messages
        view.setItems(shown)
    }

    /** [argument] [LIKE] toggles the message's like; a tag row's click selects (or clears) that tag. */
    override fun onComponentClick(item: ComponentData, argument: String?) {
        when (argument) {
            LIKE -> toggleLike(item)
            null -> {
                // Tags are matched by id. With tag 3 selected, clicking 3 clears it and clicking 5
                // selects 5. A row without an id clears the tag.
                selectedTag = if (selectedTag?.get<IdComponent>()?.id == item.get<IdComponent>()?.id) null else item
                view.refreshTagItem(item)
                show()
            }
        }
    }

    private fun toggleLike(item: ComponentData) {
        val id = item.get<IdComponent>()?.id ?: return
        // The like state is read before the request and decides whether the like is removed or
        // added.
        val liked = item.get<LikeComponent>()?.liked == 1
        launch {
            try {
                val message = withContext(Dispatchers.IO) {
                    if (liked) interactor.removeLike(id) else interactor.setLike(id)
                }
                // The row is updated in place and refreshed only if it is still in shown.
                item += LikeComponent(if (message.isLiked) 1 else 0, message.countLikes)
                shown.indexOf(item).takeIf { it >= 0 }?.let { view.refreshItem(it) }
            } catch (e: CodeException) {
                view.showCodeError(e.code)
            } catch (e: Exception) {
                view.showNetworkErrorToast()
            }
        }
    }

    fun onScrollUpClick() = view.scrollUp()

    override fun destroy() {
        appEventBus.removeListener(this)
        // Cancelling stops pending loads and likes from touching the view after destroy.
        cancel()
        super.destroy()
    }

    companion object {
        const val LIKE = "like"
    }
}
