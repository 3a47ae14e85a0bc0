/*
 * Turns an incoming "messages/<tab>" link into the module's own link, putting the support
 * configuration's module id between the type and the tab.
 */
package com.elberex.message_chat.deeplinks

import com.elberex.core.parser.ApplicationState
import com.elberex.core.parser.Url
import com.elberex.core.parser.UrlConverter

/**
 * The messages module: "messages/feed" (or another tab's name) opens that tab.
 */
class MessagesUrlConverter : UrlConverter(TYPE) {
    companion object {
        const val TYPE = "messages"
    }

    override fun convert(url: Url, state: ApplicationState): Url? {
        // Tabs are tried in declaration order. No match, or no support configuration on the next
        // line, leaves the link unconverted.
        val tab = WebUrlConsts.Tab.values().firstOrNull { url.like("/$TYPE/${it.segment}") } ?: return null
        val moduleId = supportConfiguration?.id ?: return null
        return Url(webUrl).apply { addPathSegments(type, moduleId.toString(), tab.segment) }
    }
}
