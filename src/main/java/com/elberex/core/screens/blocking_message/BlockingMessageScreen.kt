/*
 * Shows the blocking messages one at a time from the list held in messages. When created, it tries
 * to refresh from the server on the IO dispatcher, ignoring any failure, and then shows the stored
 * list. Each tap unblocks the first message, again ignoring failure, and shows the rest. When the
 * list is empty, the screen navigates back.
 */
package com.elberex.core.screens.blocking_message

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.R
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.features.blocking_message.data.BlockingMessageModel
import com.elberex.core.features.blocking_message.data.BlockingMessageRepository
import com.elberex.core.lazyInject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The messages that block the app until the user has read them (CoreEvents.ShowBlockingMessage),
 * one at a time: its unblock button unblocks it and shows the next; after the last the screen
 * closes. Back does not leave it before.
 */
class BlockingMessageScreen : ElberexScreen() {
    private val repository: BlockingMessageRepository by lazyInject()
    private var messages: List<BlockingMessageModel>? = null

    /**
     * messages is null while the first load runs, so back is refused then as well.
     */
    override fun canGoBack(): Boolean = messages?.isEmpty() == true

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View =
        layoutInflater.inflate(R.layout.screen_blocking_message, container, false)

    override fun onCreate() {
        super.onCreate()
        lifeCycleScope.launch {
            // the server's list, after the unblocks made offline are sent; the stored one offline
            show(withContext(Dispatchers.IO) {
                // A failed fetch is swallowed, so offline the stored messages are shown.
                runCatching { repository.fetch() }
                repository.getBlockingMessages()
            })
        }
        root.findViewById<View>(R.id.unblock_button).setOnClickListener {
            // A tap before the list has loaded, or after it has emptied, does nothing.
            val current = messages?.firstOrNull() ?: return@setOnClickListener
            lifeCycleScope.launch {
                withContext(Dispatchers.IO) { runCatching { repository.unblockMessage(current.id) } }
                show(messages.orEmpty().drop(1))
            }
        }
    }

    private fun show(list: List<BlockingMessageModel>) {
        messages = list
        // messages is set to the empty list first, so canGoBack lets this Back through.
        val message = list.firstOrNull() ?: return navigate(Navigation.Back())
        root.findViewById<TextView>(R.id.blocking_text).text = message.text
        root.findViewById<TextView>(R.id.unblock_button).text =
            message.unblockText?.takeIf { it.isNotEmpty() } ?: context.getString(R.string.blocking_message_unblock_button)
    }
}
