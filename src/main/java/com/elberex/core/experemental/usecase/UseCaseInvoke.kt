/*
 * Launches a use case on a shared main-thread scope and runs execute on the IO dispatcher. It
 * hands the wrapped outcome to a UseCaseCall, whose chainable extensions register callbacks.
 */
package com.elberex.core.experemental.usecase

import com.elberex.common_utils.usecase.UseCase
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Use cases started with [invoke] run here: results come back on the main thread. */
private val useCaseScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

/**
 * Starts the use case with [args]: execute runs on an IO thread (it may block), and the result is
 * handed to the callbacks added with [onSuccess], [onFailure] and [onComplete].
 */
operator fun <A, R> UseCase<A, R>.invoke(args: A): UseCaseCall<R> {
    val call = UseCaseCall<R>()
    useCaseScope.launch {
        val result = try {
            Result.success(withContext(Dispatchers.IO) { execute(args) })
        } catch (e: CancellationException) {
            throw e
        } catch (t: Throwable) {
            Result.failure(t)
        }
        // Runs on the main thread, since the coroutine resumes on Dispatchers.Main after
        // withContext.
        call.finish(result)
    }
    // Returned before the run ends. Callbacks added in the same chain therefore usually precede
    // finish, and late ones are served from the stored result.
    return call
}

fun <R> UseCaseCall<R>.onSuccess(listener: (R) -> Unit): UseCaseCall<R> = apply { addOnSuccess(listener) }

fun <R> UseCaseCall<R>.onFailure(listener: (Throwable) -> Unit): UseCaseCall<R> = apply { addOnFailure(listener) }

/** Called after the success or failure callbacks, whichever way the run ended. */
fun <R> UseCaseCall<R>.onComplete(listener: () -> Unit): UseCaseCall<R> = apply { addOnComplete(listener) }
