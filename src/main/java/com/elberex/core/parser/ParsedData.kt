package com.elberex.core.parser

/**
 * What a [LinkParser] read, with the link it read it from.
 */
open class ParsedData(val deeplink: Deeplink)
