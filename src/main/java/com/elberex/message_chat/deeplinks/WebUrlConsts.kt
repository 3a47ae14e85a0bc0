/*
 * Defines the messages module's link tabs. The enum constants' names become the link segments, so
 * renaming a constant changes the links it opens.
 */
package com.elberex.message_chat.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

/**
 * Segments of the messages module's links.
 */
object WebUrlConsts : BaseWebUrlConsts() {
    /** A tab of the module; its link segment is its name in lower case ("feed"). */
    enum class Tab {
        MESSAGES,
        FEED,
        CONTACTS;

        val segment: String get() = name.lowercase()
    }
}
