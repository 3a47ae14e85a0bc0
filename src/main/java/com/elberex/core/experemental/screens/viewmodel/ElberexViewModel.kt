/*
 * Gives a view model three outputs for its screen: a dialog held as state, and messages and
 * navigation requests queued in unbounded channels.
 */
package com.elberex.core.experemental.screens.viewmodel

import androidx.lifecycle.ViewModel
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Dialog
import com.elberex.common_utils.notification.Message
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * A view model whose screen (ElberexScreen) shows its [dialog], its [message]s and follows its
 * [navigation] requests. Messages and navigation requests are kept until the screen collects
 * them and are delivered once; the dialog is a state (null: no dialog).
 */
abstract class ElberexViewModel : ViewModel() {
    private val dialogState = MutableStateFlow<Dialog?>(null)
    /**
     * With UNLIMITED capacity, trySend never suspends and does not drop while the channel is open,
     * so items sent before the screen collects are kept.
     */
    private val messages = Channel<Message?>(Channel.UNLIMITED)
    private val navigations = Channel<Navigation?>(Channel.UNLIMITED)

    val dialog: StateFlow<Dialog?> = dialogState
    /**
     * receiveAsFlow reads from one shared channel, so each item goes to a single collector; two
     * collectors split the stream rather than both seeing it.
     */
    val message: Flow<Message?> = messages.receiveAsFlow()
    val navigation: Flow<Navigation?> = navigations.receiveAsFlow()

    /** Shows [dialog] in place of the current one; null closes it. */
    fun dialog(dialog: Dialog?) {
        dialogState.value = dialog
    }

    fun message(message: Message) {
        messages.trySend(message)
    }

    fun navigate(navigation: Navigation) {
        navigations.trySend(navigation)
    }
}
