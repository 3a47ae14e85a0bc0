/*
 * Discards both outcomes, including errors, for synchronization calls nobody follows up.
 */
package com.elberex.core.services.synchronization

/** For a synchronization whose end nobody waits for. */
class EmptyUpdateListener : UpdateListener {
    override fun onEndUpdate() {}

    override fun onError(ex: Exception) {}
}
