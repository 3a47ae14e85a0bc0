/*
 * Collects callbacks through the setters, then launch runs them in a new main-thread scope. Each
 * setter replaces the previous callback, and unset ones do nothing.
 */
package com.elberex.core.services.repository

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A background call with main-thread callbacks, as set up in [runCoroutine]: [onStart] first,
 * then the [execute] block on the IO dispatcher, then [onSuccess] with its result or [onError]
 * with its failure, and [onCompleted] in both cases.
 */
class CoroutineRunner<T> {
    private var block: (suspend () -> T)? = null
    private var start: () -> Unit = {}
    private var success: (T) -> Unit = {}
    private var error: (Throwable) -> Unit = {}
    private var completed: () -> Unit = {}

    fun execute(block: suspend () -> T) {
        this.block = block
    }

    fun onStart(block: () -> Unit) {
        start = block
    }

    fun onSuccess(block: (T) -> Unit) {
        success = block
    }

    fun onError(block: (Throwable) -> Unit) {
        error = block
    }

    fun onCompleted(block: () -> Unit) {
        completed = block
    }

    /**
     * Returns the Job so the caller can cancel. Cancelling skips onError and onCompleted because
     * the CancellationException is rethrown.
     */
    internal fun launch(): Job = MainScope().launch {
        start()
        try {
            // If execute was never called, block!! throws NullPointerException here, and it is
            // handed to the error callback.
            val result = withContext(Dispatchers.IO) { block!!.invoke() }
            // Inside the try, so an exception thrown by the success callback itself also reaches
            // the error callback.
            success(result)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            error(e)
        }
        completed()
    }
}

/** Runs the call that [setup] describes (see [CoroutineRunner]). */
fun <T> runCoroutine(setup: CoroutineRunner<T>.() -> Unit): Job = CoroutineRunner<T>().apply(setup).launch()
