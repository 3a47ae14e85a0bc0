/*
 * Collects callbacks with chainable setters and wraps them in an EmitListener on build.
 */
package com.elberex.core.services.repository

/**
 * Builds an [EmitListener] from the callbacks given; those not given do nothing. Callbacks run on
 * the thread that emits (see [MainThreadEmitBuilder] for the main thread).
 */
class EmitBuilder<T> {
    private var start: () -> Unit = {}
    private var success: (T, Source) -> Unit = { _, _ -> }
    private var error: (Throwable) -> Unit = {}
    private var completed: () -> Unit = {}

    fun onStart(block: () -> Unit) = apply { start = block }

    fun onSuccess(block: (T, Source) -> Unit) = apply { success = block }

    fun onError(block: (Throwable) -> Unit) = apply { error = block }

    fun onCompleted(block: () -> Unit) = apply { completed = block }

    /**
     * The listener reads the builder's fields at each call, so callbacks set after build still
     * take effect.
     */
    fun build(): EmitListener<T> = object : EmitListener<T> {
        override fun onStart() = start()
        override fun onSuccess(data: T, source: Source) = success(data, source)
        // Qualified because, inside the override, the parameter named error shadows the builder's
        // error field.
        override fun onError(error: Throwable) = this@EmitBuilder.error(error)
        override fun onCompleted() = completed()
    }
}
