/*
 * Declares a one-way conversion from F to T with a single method.
 */
package com.elberex.core.services.repository

/** Turns an [F] into a [T] (e.g. a stored row into what a screen shows). */
interface Mapper<F, T> {
    fun map(from: F): T
}
