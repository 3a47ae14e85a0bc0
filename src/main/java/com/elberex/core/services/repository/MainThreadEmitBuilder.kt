/*
 * Collects callbacks with chainable setters. build freezes them into an Emitter that background
 * code may call from any thread and that runs each callback on the main looper. Success and error
 * each end with completed, so callers never emit completion themselves.
 */
package com.elberex.core.services.repository

import android.os.Handler
import android.os.Looper

/**
 * Builds the callbacks of a background request that run on the main thread: start, success (the
 * result and whether it came from the local cache), error, and completed (after success or error).
 */
class MainThreadEmitBuilder<T> {
    private var start: () -> Unit = {}
    /**
     * The Boolean is the fromCache flag passed to emitSuccess.
     */
    private var success: (T, Boolean) -> Unit = { _, _ -> }
    private var error: (Throwable) -> Unit = {}
    private var completed: () -> Unit = {}

    fun onStart(block: () -> Unit) = apply { start = block }

    fun onSuccess(block: (T, Boolean) -> Unit) = apply { success = block }

    /** As the other [onSuccess], for a caller that does not ask where the result came from. */
    fun onSuccess(block: (T) -> Unit) = apply { success = { result, _ -> block(result) } }

    fun onError(block: (Throwable) -> Unit) = apply { error = block }

    fun onCompleted(block: () -> Unit) = apply { completed = block }

    /**
     * Passes the current lambdas by value, so setters called after build do not change the
     * Emitter.
     */
    fun build(): Emitter<T> = Emitter(start, success, error, completed)

    /** The built callbacks; each call may come from any thread and is posted to the main one. */
    class Emitter<T>(
        private val start: () -> Unit,
        private val success: (T, Boolean) -> Unit,
        private val error: (Throwable) -> Unit,
        private val completed: () -> Unit
    ) {
        private val handler = Handler(Looper.getMainLooper())

        fun emitStart() = post(start)

        /** Delivers [result], then completes. */
        fun emitSuccess(result: T, fromCache: Boolean = false) = post {
            success(result, fromCache)
            // Runs right after success in the same posted block, so nothing queued on the main
            // looper can come between them.
            completed()
        }

        /** Delivers [throwable], then completes. */
        fun emitError(throwable: Throwable) = post {
            error(throwable)
            completed()
        }

        private fun post(block: () -> Unit) {
            // On the main thread the callback runs synchronously, before the emit call returns;
            // elsewhere it is queued to the main looper.
            if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post(block)
        }
    }
}
