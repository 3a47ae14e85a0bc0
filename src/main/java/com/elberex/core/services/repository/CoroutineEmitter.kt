/*
 * Launches the block in a fresh main-thread scope and returns its Job, which is the only handle
 * for cancelling it.
 */
package com.elberex.core.services.repository

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs [block] on the IO dispatcher for [listener]: [EmitListener.onStart] first and
 * [EmitListener.onCompleted] last on the main thread, [EmitListener.onError] there when the block
 * fails. The block emits its data itself ([EmitListener.onEmit]).
 */
fun <T> runCoroutineWithEmitter(listener: EmitListener<T>, block: suspend () -> Unit): Job = MainScope().launch {
    listener.onStart()
    try {
        withContext(Dispatchers.IO) { block() }
    } catch (e: CancellationException) {
        // Cancellation is rethrown, so a cancelled Job reaches neither onError nor onCompleted.
        throw e
    } catch (e: Throwable) {
        listener.onError(e)
    }
    // Runs after success and after a caught failure alike.
    listener.onCompleted()
}
