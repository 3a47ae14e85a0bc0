/*
 * Two callbacks: a synchronization finished, or it failed with an exception.
 */
package com.elberex.core.services.synchronization

/** Told how a synchronization ended. */
interface UpdateListener {
    fun onEndUpdate()

    fun onError(ex: Exception)
}
