/*
 * Names a module and tab for MessagesFormatter; the tab defaults to MESSAGES.
 */
package com.elberex.message_chat.deeplinks

class MessagesFormatterArguments(val moduleId: Int, val tab: WebUrlConsts.Tab = WebUrlConsts.Tab.MESSAGES)
