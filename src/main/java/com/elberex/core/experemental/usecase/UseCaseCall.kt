/*
 * Holds one run's result and its pending callbacks. finish stores the result and runs the success
 * or failure callbacks, then the complete callbacks. It then empties the lists, since later
 * additions go straight to the stored result.
 */
package com.elberex.core.experemental.usecase

/**
 * One run of a use case (see [invoke]). Callbacks may be added after the run has started or even
 * finished: a callback added late is called at once with the result. All callbacks run on the
 * main thread.
 */
class UseCaseCall<R> {
    private var result: Result<R>? = null
    private val successListeners = mutableListOf<(R) -> Unit>()
    private val failureListeners = mutableListOf<(Throwable) -> Unit>()
    private val completeListeners = mutableListOf<() -> Unit>()

    internal fun addOnSuccess(listener: (R) -> Unit) {
        // Before the result, the listener is queued. After it, the listener is called at once for
        // a success; after a failure it is never called.
        result?.onSuccess(listener) ?: successListeners.add(listener)
    }

    internal fun addOnFailure(listener: (Throwable) -> Unit) {
        result?.onFailure(listener) ?: failureListeners.add(listener)
    }

    internal fun addOnComplete(listener: () -> Unit) {
        if (result != null) listener() else completeListeners.add(listener)
    }

    /**
     * Success or failure callbacks run first, in the order they were added, and only then the
     * complete callbacks.
     */
    internal fun finish(result: Result<R>) {
        this.result = result
        result.onSuccess { value -> successListeners.forEach { it(value) } }
        result.onFailure { error -> failureListeners.forEach { it(error) } }
        completeListeners.forEach { it() }
        successListeners.clear()
        failureListeners.clear()
        completeListeners.clear()
    }
}
