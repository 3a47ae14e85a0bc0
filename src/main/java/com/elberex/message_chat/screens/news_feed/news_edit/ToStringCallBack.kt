package com.elberex.message_chat.screens.news_feed.news_edit

/** Told the path of the picture or document the user picked. */
typealias ToStringCallBack = (String) -> Unit
