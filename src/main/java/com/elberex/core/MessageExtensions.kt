/*
 * Shows a Message as a long snackbar from an old-style AndroidView, choosing the notify call that
 * fits literal text or a string resource.
 */
package com.elberex.core

import com.elberex.common_utils.notification.Message
import com.elberex.core.services.Notifier
import com.elberex.screens.android.screen.base.AndroidView

/**
 * Shows [message] as a long snackbar over the view's root, as ElberexScreen.showMessage does for
 * the new-style screens. Nothing is shown while the view has no root yet.
 */
fun AndroidView<*>.showMessage(message: Message) {
    // Before the view has a root, the message is dropped.
    val root = root ?: return
    when (message) {
        is Message.Text -> Notifier.notify(root, message.string, Notifier.Length.LONG)
        is Message.Resource -> Notifier.notify(root, message.stringId, Notifier.Length.LONG)
    }
}

/**
 * The JVM name keeps this Java entry point from clashing with the extension, which has the same
 * static signature.
 */
@JvmName("showMessageOn")
fun showMessage(view: AndroidView<*>, message: Message) = view.showMessage(message)
