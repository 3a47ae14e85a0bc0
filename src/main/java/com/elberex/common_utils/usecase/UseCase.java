/*
 * Lets Kotlin code override an operation as a suspend function.
 */
package com.elberex.common_utils.usecase;

import kotlin.coroutines.Continuation;

/**
 * One operation of the domain: a suspending {@code execute(args)} that Kotlin subclasses override
 * as {@code override suspend fun execute(args: A): R}. Written in Java so that subclasses may
 * declare the argument nullable or not. Run it with the {@code invoke} extension of
 * com.elberex.core.experemental.usecase, or call execute from a coroutine.
 */
public abstract class UseCase<A, R> {
    /**
     * The JVM shape of a Kotlin suspend function: the continuation is appended, and the returned
     * Object is either the result or the coroutine-suspended marker.
     */
    public abstract Object execute(A args, Continuation<? super R> continuation);
}
