/*
 * Default no-op callbacks let implementers override only what they need; onEmit forwards a plain
 * emitted value to onSuccess tagged NETWORK unless overridden.
 */
package com.elberex.core.services.repository

/**
 * Told how a background load goes: it starts, delivers data (with where it came from) or fails,
 * and completes after either. Every callback does nothing unless overridden.
 */
interface EmitListener<T> {
    fun onStart() {}

    fun onSuccess(data: T, source: Source) {}

    fun onError(error: Throwable) {}

    fun onCompleted() {}

    /** Data a background call emits ([runCoroutineWithEmitter]), on its thread; by default [onSuccess] from the network. */
    fun onEmit(data: T) = onSuccess(data, Source.NETWORK)
}
