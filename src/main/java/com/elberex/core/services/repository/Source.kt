/*
 * Tags delivered data with its origin, as in EmitListener.onSuccess.
 */
package com.elberex.core.services.repository

/** Where loaded data came from. */
enum class Source {
    CACHE,
    NETWORK,
    DATABASE,
}
