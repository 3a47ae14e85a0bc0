/*
 * Builds an in-app link to a module tab. It takes the base from WebUrlDeeplinkProvider and appends
 * "messages", the module id and the tab's segment, so module 12's feed ends in messages/12/feed.
 */
package com.elberex.message_chat.deeplinks

import com.elberex.core.app.BaseApp
import com.elberex.core.di.WebUrlDeeplinkProvider
import com.elberex.core.parser.Url

/**
 * Writes the in-app link of a tab of the messages module: `messages/moduleId/tab`.
 */
class MessagesFormatter {
    fun format(args: MessagesFormatterArguments): String =
        Url(BaseApp.getApplication().assembly.getInstance(WebUrlDeeplinkProvider::class.java).get()).apply {
            addPathSegments(MessagesUrlConverter.TYPE, args.moduleId.toString(), args.tab.segment)
        }.stringUrl
}
