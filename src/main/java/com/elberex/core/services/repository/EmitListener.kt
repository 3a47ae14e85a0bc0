package com.elberex.core.services.repository

/** The callbacks of a repository request: start, the result and where it came from, error, completed. */
interface EmitListener<T> {
    fun onStart()
    fun onSuccess(data: T, source: Source)
    fun onError(error: Throwable)
    fun onCompleted()

    /** Data a background call emits ([runCoroutineWithEmitter]), on its thread; by default [onSuccess] from the network. */
    fun onEmit(data: T) = onSuccess(data, Source.NETWORK)
}
