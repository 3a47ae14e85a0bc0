/*
 * Contract for module-specific readers of a Deeplink's remaining segments.
 */
package com.elberex.core.parser

/**
 * Reads a module's in-app link (what follows its type and module id) into the ids it names.
 */
interface LinkParser<T : ParsedData> {
    fun parse(deeplink: Deeplink): T
}
