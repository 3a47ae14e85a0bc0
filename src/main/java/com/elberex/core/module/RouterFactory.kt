package com.elberex.core.module

import com.elberex.screens.routing.RouterWrapper

/**
 * Makes the router of a module type: the router opens the module's screens.
 */
interface RouterFactory {
    /** Null when the app has no screens for this type. */
    fun create(type: String): RouterWrapper?
}
